/*
 * Request carrying a Ticket under the URL name "logout", with LOGOUT as its response type.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;

public class LogoutMessage extends BaseRestMessage {

    private static final String URL = "logout";

    /**
     * The same Ticket payload type serves FeedbackMessage, UserInfoMessage and WatchListMessage.
     */
    public LogoutMessage(Ticket data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.LOGOUT;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
