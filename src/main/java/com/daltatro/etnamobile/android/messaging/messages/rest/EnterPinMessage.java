/*
 * Request that sends an EnterPinOperation under the URL name "enter-pin" and tags its reply as
 * ENTER_PIN.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.EnterPinOperation;

public class EnterPinMessage extends BaseRestMessage {

    private static final String URL = "enter-pin";

    /**
     * The operation is handed unchanged to BaseRestMessage; this class adds no state of its own.
     */
    public EnterPinMessage(EnterPinOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.ENTER_PIN;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
