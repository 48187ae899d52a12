/*
 * A REST message for the get-exchanges path with a Ticket as payload, tagged GET_EXCHANGES. A
 * subclass can override getResponseType to reuse the same URL with another payload.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;

public class GetExchangesMessage extends BaseRestMessage {

    private static final String URL = "get-exchanges";

    public GetExchangesMessage(Ticket data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_EXCHANGES;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
