/*
 * REST request that posts a WatchlistSymbolOperation, the same operation type
 * AddSymbolToWatchlistMessage uses, to delete-symbol-from-watchlist. Its response type is
 * DELETE_SYMBOL_FROM_WATCHLIST.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.WatchlistSymbolOperation;

public class DeleteSymbolFromWatchlistMessage extends BaseRestMessage {

    private static final String URL = "delete-symbol-from-watchlist";

    public DeleteSymbolFromWatchlistMessage(WatchlistSymbolOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.DELETE_SYMBOL_FROM_WATCHLIST;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
