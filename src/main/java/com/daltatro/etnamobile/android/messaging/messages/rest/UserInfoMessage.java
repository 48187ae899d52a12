/*
 * Request carrying a Ticket under the URL name "get-user-info", with GET_USER_INFO as its response
 * type.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;

public class UserInfoMessage extends BaseRestMessage {

    private static final String URL = "get-user-info";

    /**
     * The Ticket payload type is shared with FeedbackMessage, LogoutMessage and WatchListMessage.
     */
    public UserInfoMessage(Ticket data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_USER_INFO;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
