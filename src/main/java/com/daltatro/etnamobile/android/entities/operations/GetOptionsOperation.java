package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.entities.Ticket;

/**
 * Option chain of one underlying for one expiration. range 0 asks for all strikes, N for N strikes
 * around the money.
 */
public class GetOptionsOperation extends Ticket {
    private Long securityId;
    private Expiration expiration;
    private Integer range;

    public GetOptionsOperation(String ticket, Long securityId, Expiration expiration, Integer range) {
        super(ticket);
        this.securityId = securityId;
        this.expiration = expiration;
        this.range = range;
    }

    public Long getSecurityId() {
        return securityId;
    }

    public Expiration getExpiration() {
        return expiration;
    }

    public Integer getRange() {
        return range;
    }
}
