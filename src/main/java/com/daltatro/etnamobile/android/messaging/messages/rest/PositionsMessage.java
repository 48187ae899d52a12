/*
 * Request that sends an AccountOperation under the URL name "get-positions" and tags its reply as
 * GET_POSITIONS.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.AccountOperation;

public class PositionsMessage extends BaseRestMessage {

    private static final String URL = "get-positions";

    /**
     * The payload goes straight to BaseRestMessage; this class holds nothing of its own.
     */
    public PositionsMessage(AccountOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_POSITIONS;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
