/*
 * Request that sends an UpdateSettingsOperation under the URL name "update-settings" and tags its
 * reply as SET_USER_SETTINGS.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.UpdateSettingsOperation;

public class UpdateSettingsMessage extends BaseRestMessage {

    private static final String URL = "update-settings";

    public UpdateSettingsMessage(UpdateSettingsOperation data) {
        super(data);
    }

    /**
     * The type name says SET rather than UPDATE; GetSettingsMessage uses GET_USER_SETTINGS.
     */
    @Override
    public ResponseType getResponseType() {
        return ResponseType.SET_USER_SETTINGS;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
