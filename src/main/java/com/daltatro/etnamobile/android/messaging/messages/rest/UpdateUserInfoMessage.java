/*
 * Request that sends a UserInfoOperation under the URL name "update-user-info" and tags its reply
 * as UPDATE_USER_INFO.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.UserInfoOperation;

public class UpdateUserInfoMessage extends BaseRestMessage {

    private static final String URL = "update-user-info";

    /**
     * Keeps only the payload, passed straight to BaseRestMessage; UserInfoMessage does the read.
     */
    public UpdateUserInfoMessage(UserInfoOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.UPDATE_USER_INFO;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
