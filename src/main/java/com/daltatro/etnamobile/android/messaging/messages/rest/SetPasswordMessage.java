/*
 * A REST message that sends a SetPasswordOperation to enter-new-password and tags the reply
 * SET_PASSWORD, which keeps it distinct from the change-password request and response.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.SetPasswordOperation;

public class SetPasswordMessage extends BaseRestMessage {

    private static final String URL = "enter-new-password";

    public SetPasswordMessage(SetPasswordOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.SET_PASSWORD;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
