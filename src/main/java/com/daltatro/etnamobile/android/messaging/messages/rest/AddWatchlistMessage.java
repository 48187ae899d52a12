/*
 * REST request that posts an AddWatchListOperation to the add-watchlist path. It keeps
 * BaseRestMessage's POST method, and its response type is ADD_WATCHLIST.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.AddWatchListOperation;

public class AddWatchlistMessage extends BaseRestMessage {

    private static final String URL = "add-watchlist";

    public AddWatchlistMessage(AddWatchListOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.ADD_WATCHLIST;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
