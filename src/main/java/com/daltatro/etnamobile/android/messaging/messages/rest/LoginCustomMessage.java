/*
 * A REST login message whose path is supplied by the caller rather than fixed; it carries
 * LoginData and tags the reply LOGIN_CUSTOM.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.LoginData;

public class LoginCustomMessage extends BaseRestMessage {

    /**
     * Per instance, unlike the static URL constants of sibling messages, because each instance
     * takes its path from the constructor.
     */
    private String URL = "";

    public LoginCustomMessage(String url, LoginData data){
        super(data);
        URL = url;
    }

    @Override
    public String getUrl() {
        return URL;
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.LOGIN_CUSTOM;
    }
}
