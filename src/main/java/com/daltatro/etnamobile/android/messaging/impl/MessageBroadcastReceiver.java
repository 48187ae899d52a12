/*
 * Broadcast receiver that passes each received Response to the DataManager singleton.
 */
package com.daltatro.etnamobile.android.messaging.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.DataManager;

/**
 * Hands every locally broadcast Response to DataManager.
 */
public class MessageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra must hold a Response, or the cast throws; if the extra is absent, null is
        // passed on.
        DataManager.getInstance().processEvent((Response) intent.getSerializableExtra("messageResponseData"));
    }
}
