/*
 * REST request that posts a TriggerOperation to the create-price-alert path. It keeps
 * BaseRestMessage's POST method, and its response type is CREATE_PRICE_ALERT.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.TriggerOperation;

public class CreateUserPriceAlertMessage extends BaseRestMessage {

    private static final String URL = "create-price-alert";

    public CreateUserPriceAlertMessage(TriggerOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.CREATE_PRICE_ALERT;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
