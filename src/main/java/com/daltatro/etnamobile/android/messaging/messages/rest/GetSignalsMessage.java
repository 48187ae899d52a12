/*
 * Request that sends a GetSignalsOperation under the URL name "get-signals" and tags its reply as
 * GET_SIGNALS_PAGE.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.GetSignalsOperation;

public class GetSignalsMessage extends BaseRestMessage {

    private static final String URL = "get-signals";

    public GetSignalsMessage(GetSignalsOperation data) {
        super(data);
    }

    /**
     * The type names a page of signals, although the URL name has no page in it.
     */
    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_SIGNALS_PAGE;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
