/*
 * Request that sends a UserOperation under the URL name "get-settings" and tags its reply as
 * GET_USER_SETTINGS.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.UserOperation;

public class GetSettingsMessage extends BaseRestMessage {

    private static final String URL = "get-settings";

    public GetSettingsMessage(UserOperation data) {
        super(data);
    }

    /**
     * Paired with UpdateSettingsMessage, which uses SET_USER_SETTINGS for the write side.
     */
    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_USER_SETTINGS;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
