/*
 * REST request that posts a CreatePinOperation to the create-pin path. It keeps BaseRestMessage's
 * POST method, and its response type is CREATE_PIN.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.CreatePinOperation;

public class CreatePinMessage extends BaseRestMessage {

    private static final String URL = "create-pin";

    public CreatePinMessage(CreatePinOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.CREATE_PIN;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
