/*
 * Request that sends a OneSignalPlayerIdOperation under the URL name "one-signal-player-id" and
 * tags its reply as POST_OS_PLAYER_ID.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.OneSignalPlayerIdOperation;

public class OneSignalPlayerIdMessage extends BaseRestMessage {

    private static final String URL = "one-signal-player-id";

    public OneSignalPlayerIdMessage(OneSignalPlayerIdOperation data) {
        super(data);
    }

    /**
     * The type name marks a post of the player id, which the URL name leaves unsaid.
     */
    @Override
    public ResponseType getResponseType() {
        return ResponseType.POST_OS_PLAYER_ID;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
