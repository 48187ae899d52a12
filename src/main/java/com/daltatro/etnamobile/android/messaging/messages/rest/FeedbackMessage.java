/*
 * Request carrying a Ticket under the URL name "feedback", with FEEDBACK as its response type.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;

public class FeedbackMessage extends BaseRestMessage {

    private static final String URL = "feedback";

    /**
     * Shares the Ticket payload type with LogoutMessage, UserInfoMessage and WatchListMessage.
     */
    public FeedbackMessage(Ticket data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.FEEDBACK;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
