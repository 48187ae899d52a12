/*
 * Request that sends TradeData under the URL name "replace-order" and tags its reply as
 * REPLACE_TRADE.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.TradeData;

public class ReplaceOrderMessage extends BaseRestMessage {

    private static final String URL = "replace-order";

    /**
     * Uses the same TradeData type as PlaceOrderMessage and VerifyOrderMessage; only URL and type
     * differ.
     */
    public ReplaceOrderMessage(TradeData data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.REPLACE_TRADE;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
