/*
 * Request carrying RequestData under the URL name "get-service-address", whose reply is tagged
 * INIT.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.RequestData;

public class GetServiceAddressMessage extends BaseRestMessage {

    private static final String URL = "get-service-address";

    public GetServiceAddressMessage(RequestData data) {
        super(data);
    }

    /**
     * The response type is INIT rather than a constant named after the URL.
     */
    @Override
    public ResponseType getResponseType() {
        return ResponseType.INIT;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
