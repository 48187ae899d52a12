package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

/**
 * A ticket paired with one trading account id.
 */
public class AccountOperation extends Ticket {
    private int accountId;

    public AccountOperation(String ticket, int accountId) {
        super(ticket);
        this.accountId = accountId;
    }
}
