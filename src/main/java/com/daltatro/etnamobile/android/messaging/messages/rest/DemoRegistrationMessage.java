/*
 * Request carrying plain RequestData under the URL name "demo-registration", with
 * DEMO_REGISTRATION as its response type.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.RequestData;

public class DemoRegistrationMessage extends BaseRestMessage {

    private static final String URL = "demo-registration";

    /**
     * Takes the same RequestData type as GetServiceAddressMessage; only URL and response type tell
     * the two apart.
     */
    public DemoRegistrationMessage(RequestData data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.DEMO_REGISTRATION;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
