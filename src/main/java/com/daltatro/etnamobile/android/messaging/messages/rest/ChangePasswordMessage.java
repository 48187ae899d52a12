/*
 * A REST message that sends a ChangePasswordOperation to the relative path change-password and
 * tags the reply CHANGE_PASSWORD for routing; the HTTP method is whatever BaseRestMessage
 * supplies.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.ChangePasswordOperation;

public class ChangePasswordMessage extends BaseRestMessage {

    private static final String URL = "change-password";

    public ChangePasswordMessage(ChangePasswordOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.CHANGE_PASSWORD;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
