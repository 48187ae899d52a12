/*
 * REST request that sends a PriceAlertOperation by POST, the default it keeps from
 * BaseRestMessage, to the get-price-alert path, with GET_PRICE_ALERT_BY_ID as its response type.
 * It sits outside the rest package but extends the same base.
 */
package com.daltatro.etnamobile.android.messaging.messages;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.PriceAlertOperation;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;

public class GetPriceAlertMessage extends BaseRestMessage {

    private static final String URL = "get-price-alert";

    public GetPriceAlertMessage(PriceAlertOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_PRICE_ALERT_BY_ID;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
