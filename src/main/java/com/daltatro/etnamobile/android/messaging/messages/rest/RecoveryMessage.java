/*
 * Request that sends RecoveryData under the URL name "recovery" and tags its reply as RECOVERY.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.RecoveryData;

public class RecoveryMessage extends BaseRestMessage {

    private static final String URL = "recovery";

    /**
     * The recovery data is handed unchanged to BaseRestMessage; no other state is kept.
     */
    public RecoveryMessage(RecoveryData data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.RECOVERY;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
