/*
 * Request that sends a StopStrategyOperation under the URL name "stop-strategy" and tags its reply
 * as STOP_STRATEGY.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.StopStrategyOperation;

public class StopStrategyMessage extends BaseRestMessage {

    private static final String URL = "stop-strategy";

    /**
     * The operation is passed unchanged to BaseRestMessage; this class adds no fields.
     */
    public StopStrategyMessage(StopStrategyOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.STOP_STRATEGY;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
