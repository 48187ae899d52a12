package com.daltatro.etnamobile.android.messaging.messages.websocket;

/**
 * The reply to CreateSession.txt; it carries the socket session id.
 */
public class CreateSessionMessage extends BaseWebSocketMessage {

    private String SessionId;

    public String getSessionId() {
        return SessionId;
    }
}
