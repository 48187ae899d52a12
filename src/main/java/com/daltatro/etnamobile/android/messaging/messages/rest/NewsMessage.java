/*
 * Request that sends a SymbolBasedOperation under the URL name "get-news" and tags its reply as
 * GET_NEWS.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.SymbolBasedOperation;

public class NewsMessage extends BaseRestMessage {

    private static final String URL = "get-news";

    /**
     * The operation is passed unchanged to BaseRestMessage; this class adds no fields.
     */
    public NewsMessage(SymbolBasedOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_NEWS;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
