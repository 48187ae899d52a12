package com.daltatro.etnamobile.android.messaging.messages.websocket;

/**
 * A command sent within an open socket session. Keys are ";"-joined.
 */
public class SessionBasedMessage extends BaseWebSocketMessage {

    private String SessionId;
    private String Keys;

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public void setKeys(String keys) {
        Keys = keys;
    }
}
