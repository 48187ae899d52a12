/*
 * REST request that posts an AuditOperation to the audit path. It keeps the base POST method, and
 * its response type is AUDIT.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.AuditOperation;

public class AuditMessage extends BaseRestMessage {

    private static final String URL = "audit";

    public AuditMessage(AuditOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.AUDIT;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
