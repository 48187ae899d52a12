/*
 * Request that sends a UserOperation under the URL name "get-price-alerts" and tags its reply as
 * GET_PRICE_ALERTS.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.UserOperation;

public class GetUserPriceAlertsMessage extends BaseRestMessage {

    private static final String URL = "get-price-alerts";

    public GetUserPriceAlertsMessage(UserOperation data) {
        super(data);
    }

    /**
     * The class name says UserPriceAlerts, but the type and URL both say price alerts only.
     */
    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_PRICE_ALERTS;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
