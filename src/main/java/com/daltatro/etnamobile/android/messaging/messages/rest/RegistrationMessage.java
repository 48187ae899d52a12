/*
 * Request that sends RegistrationData under the URL name "registration" and tags its reply as
 * REGISTRATION.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.RegistrationData;

public class RegistrationMessage extends BaseRestMessage {

    private static final String URL = "registration";

    /**
     * Separate from DemoRegistrationMessage, which takes plain RequestData and another URL and
     * type.
     */
    public RegistrationMessage(RegistrationData data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.REGISTRATION;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
