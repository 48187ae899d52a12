/*
 * Like SubscribeMessage, but with the "Unsubscribe.txt" command; session id and keys are set
 * afterwards.
 */
package com.daltatro.etnamobile.android.messaging.messages.websocket;

public class UnSubscribeMessage extends SessionBasedMessage {

    private static final String COMMAND = "Unsubscribe.txt";

    public UnSubscribeMessage() {
        setCmd(COMMAND);
    }
}
