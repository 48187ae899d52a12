/*
 * A ticket naming one security by its id; getSecurityId returns the boxed Long, which may be null.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

public class SecurityOperation extends Ticket {
    private Long securityId;

    public SecurityOperation(String ticket, Long securityId) {
        super(ticket);
        this.securityId = securityId;
    }

    public Long getSecurityId() {
        return securityId;
    }
}
