/*
 * Request that sends SearchSymbolData under the URL name "search-symbol", with
 * SEARCH_WATCHLIST_SYMBOL as its response type.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.SearchSymbolData;

public class SearchSymbolMessage extends BaseRestMessage {

    private static final String URL = "search-symbol";

    public SearchSymbolMessage(SearchSymbolData data) {
        super(data);
    }

    /**
     * The type ties the search to watchlists, although the URL name does not.
     */
    @Override
    public ResponseType getResponseType() {
        return ResponseType.SEARCH_WATCHLIST_SYMBOL;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
