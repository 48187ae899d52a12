/*
 * Request payload that pairs a session ticket from Ticket with the id of one security, read back
 * through getSecurityId.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

public class ExchangesForSecurityOperation extends Ticket {
    private Long securityId;

    public ExchangesForSecurityOperation(String ticket, Long securityId) {
        super(ticket);
        this.securityId = securityId;
    }

    public Long getSecurityId() {
        return securityId;
    }
}
