/*
 * REST request that posts a WatchlistSymbolOperation to add-symbol-to-watchlist with response type
 * ADD_SYMBOL_TO_WATCHLIST. DeleteSymbolFromWatchlistMessage sends the same operation type to a
 * different path.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.WatchlistSymbolOperation;

public class AddSymbolToWatchlistMessage extends BaseRestMessage {

    private static final String URL = "add-symbol-to-watchlist";

    public AddSymbolToWatchlistMessage(WatchlistSymbolOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.ADD_SYMBOL_TO_WATCHLIST;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
