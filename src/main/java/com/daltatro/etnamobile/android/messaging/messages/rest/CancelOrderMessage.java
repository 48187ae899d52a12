/*
 * REST request that posts CancelOrderData to the cancel-order path. It keeps BaseRestMessage's
 * POST method, and its response type is CANCEL_ORDER.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.CancelOrderData;

public class CancelOrderMessage extends BaseRestMessage {

    private static final String URL = "cancel-order";

    public CancelOrderMessage(CancelOrderData data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.CANCEL_ORDER;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
