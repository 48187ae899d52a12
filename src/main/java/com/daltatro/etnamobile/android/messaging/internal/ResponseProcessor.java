/*
 * Callbacks MessageHandler invokes for a dispatched Response: error, success, and hiding a shown
 * alert.
 */
package com.daltatro.etnamobile.android.messaging.internal;

import com.daltatro.etnamobile.android.entities.responses.Response;

public interface ResponseProcessor {
    public boolean onMessageError(Response msg);
    public void onMessageOk(Response msg);
    public void hideAlert();
}
