package com.daltatro.etnamobile.android.views;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.daltatro.etnamobile.android.R;

/**
 * Popup asking for the user's first and last name; the caller wires its inputs and buttons.
 */
public class UpdateUserInfoAlert extends AlertDialog {

    private final View contentView;

    public UpdateUserInfoAlert(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.update_user_info_alert, null);
        setView(contentView);
    }

    public View getContentView() {
        return contentView;
    }
}
