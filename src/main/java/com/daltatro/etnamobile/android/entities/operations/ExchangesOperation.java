/*
 * Request payload holding a ticket and an optional security id; the one-argument constructor
 * delegates to the two-argument one with a null id, so getSecurityId then returns null.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

@Deprecated
public class ExchangesOperation extends Ticket {
    private Long securityId;

    public ExchangesOperation(String ticket){
        this(ticket, null);
    }

    public ExchangesOperation(String ticket, Long securityId){
        super(ticket);
        this.securityId = securityId;
    }

    public Long getSecurityId() {
        return securityId;
    }
}
