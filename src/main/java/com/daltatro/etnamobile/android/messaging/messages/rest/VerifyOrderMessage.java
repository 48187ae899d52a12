/*
 * Request that sends TradeData under the URL name "verify-order" and tags its reply as
 * VERIFY_TRADE.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.TradeData;

public class VerifyOrderMessage extends BaseRestMessage {

    private static final String URL = "verify-order";

    /**
     * Same TradeData as PlaceOrderMessage and ReplaceOrderMessage; only URL and response type
     * differ.
     */
    public VerifyOrderMessage(TradeData data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.VERIFY_TRADE;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
