/*
 * Request that sends a SecurityOperation under the URL name "get-expirations" and tags its reply
 * as GET_EXPIRATIONS.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.SecurityOperation;

public class GetExpirationsMessage extends BaseRestMessage {

    private static final String URL = "get-expirations";

    /**
     * Keeps only the payload, passed straight to BaseRestMessage; the URL and type never change.
     */
    public GetExpirationsMessage(SecurityOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_EXPIRATIONS;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
