/*
 * Request that sends a SecurityListOperation under the URL name "get-security-by-id" and tags its
 * reply as GET_SECURITY_BY_ID.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.SecurityListOperation;

public class GetSecurityByIdMessage extends BaseRestMessage {

    private static final String URL = "get-security-by-id";

    /**
     * Keeps only the payload, which goes to BaseRestMessage; URL and response type are constants.
     */
    public GetSecurityByIdMessage(SecurityListOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_SECURITY_BY_ID;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
