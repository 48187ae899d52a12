/*
 * Request that wraps a WatchListOperation, names itself "delete-watchlist" through getUrl and tags
 * its reply as DELETE_WATCHLIST.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.WatchListOperation;

public class DeleteWatchlistMessage extends BaseRestMessage {

    private static final String URL = "delete-watchlist";

    /**
     * Keeps only the payload, which goes straight to BaseRestMessage; URL and response type are
     * fixed for the class.
     */
    public DeleteWatchlistMessage(WatchListOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.DELETE_WATCHLIST;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
