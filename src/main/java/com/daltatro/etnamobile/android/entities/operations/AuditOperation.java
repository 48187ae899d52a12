package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

/**
 * Tells the server that the app went to the background or came back; the type goes out by name.
 */
public class AuditOperation extends Ticket {

    public enum AuditType {
        MOBILE_APPLICATION_MAXIMAZED,
        MOBILE_APPLICATION_MINIMAZED
    }

    private AuditType auditType;

    public AuditOperation(String ticket, AuditType auditType) {
        super(ticket);
        this.auditType = auditType;
    }
}
