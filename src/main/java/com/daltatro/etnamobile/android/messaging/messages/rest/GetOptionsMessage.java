/*
 * Request that sends a GetOptionsOperation under the URL name "get-options" and tags its reply as
 * GET_OPTIONS.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.GetOptionsOperation;

public class GetOptionsMessage extends BaseRestMessage {

    private static final String URL = "get-options";

    /**
     * The operation is passed unchanged to BaseRestMessage; this class holds nothing else.
     */
    public GetOptionsMessage(GetOptionsOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_OPTIONS;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
