/*
 * Request carrying a Ticket under the URL name "get-watchlists", with GET_WATCHLISTS as its
 * response type.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;

public class WatchListMessage extends BaseRestMessage {

    private static final String URL = "get-watchlists";

    /**
     * The Ticket is handed unchanged to BaseRestMessage; no other state is kept.
     */
    public WatchListMessage(Ticket data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_WATCHLISTS;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
