/*
 * Request that sends an OrderOperation under the URL name "get-orders-page" and tags its reply as
 * GET_ORDERS_PAGE.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.OrderOperation;

public class OrdersPageMessage extends BaseRestMessage {

    private static final String URL = "get-orders-page";

    /**
     * Keeps only the payload, passed straight to BaseRestMessage; URL and type are constants.
     */
    public OrdersPageMessage(OrderOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_ORDERS_PAGE;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
