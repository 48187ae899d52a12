/*
 * REST request that posts an AcceptAgreementOperation to the accept-agreement path. The POST
 * method comes from BaseRestMessage, and its response type is ACCEPT_AGREEMENT.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.AcceptAgreementOperation;

public class AcceptAgreementMessage extends BaseRestMessage {

    private static final String URL = "accept-agreement";

    public AcceptAgreementMessage(AcceptAgreementOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.ACCEPT_AGREEMENT;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
