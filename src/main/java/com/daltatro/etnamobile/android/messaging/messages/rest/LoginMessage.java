/*
 * Request that sends LoginData under the URL name "login" and tags its reply as LOGIN.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.LoginData;

public class LoginMessage extends BaseRestMessage {

    private static final String URL = "login";

    /**
     * The credentials object is handed unchanged to BaseRestMessage; nothing else is stored.
     */
    public LoginMessage(LoginData data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.LOGIN;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
