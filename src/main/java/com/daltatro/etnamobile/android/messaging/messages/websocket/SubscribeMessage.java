/*
 * Session command that sets its cmd to "Subscribe.txt"; the caller fills in session id and keys.
 */
package com.daltatro.etnamobile.android.messaging.messages.websocket;

public class SubscribeMessage extends SessionBasedMessage {

    private static final String COMMAND = "Subscribe.txt";

    public SubscribeMessage() {
        setCmd(COMMAND);
    }
}
