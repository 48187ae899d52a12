/*
 * Declares the single operation for sending a REST message.
 */
package com.daltatro.etnamobile.android.messaging;

import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;

public interface RestSendingManager {

    void sendMessage(BaseRestMessage restMessage);

}
