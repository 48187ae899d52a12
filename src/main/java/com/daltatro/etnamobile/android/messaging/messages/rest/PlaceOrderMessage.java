/*
 * Request that sends TradeData under the URL name "place-order" and tags its reply as PLACE_TRADE.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.TradeData;

public class PlaceOrderMessage extends BaseRestMessage {

    private static final String URL = "place-order";

    /**
     * ReplaceOrderMessage and VerifyOrderMessage take the same TradeData; only URL and response
     * type differ.
     */
    public PlaceOrderMessage(TradeData data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.PLACE_TRADE;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
