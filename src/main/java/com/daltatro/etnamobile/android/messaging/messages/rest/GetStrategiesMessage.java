/*
 * Request that sends a UserOperation under the URL name "get-strategies" and tags its reply as
 * GET_STRATEGIES.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.UserOperation;

public class GetStrategiesMessage extends BaseRestMessage {

    private static final String URL = "get-strategies";

    /**
     * The payload goes straight to BaseRestMessage; no state of its own is kept here.
     */
    public GetStrategiesMessage(UserOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_STRATEGIES;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
