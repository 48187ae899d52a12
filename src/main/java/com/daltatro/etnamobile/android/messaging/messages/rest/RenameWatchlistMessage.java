/*
 * Request that sends a RenameWatchlistOperation under the URL name "rename-watchlist" and tags its
 * reply as RENAME_WATCHLIST.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.RenameWatchlistOperation;

public class RenameWatchlistMessage extends BaseRestMessage {

    private static final String URL = "rename-watchlist";

    /**
     * Keeps only the payload, which goes straight to BaseRestMessage; URL and response type are
     * fixed.
     */
    public RenameWatchlistMessage(RenameWatchlistOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.RENAME_WATCHLIST;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
