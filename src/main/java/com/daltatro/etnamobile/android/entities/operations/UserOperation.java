package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

/**
 * A ticket paired with the signed-in user's id.
 */
public class UserOperation extends Ticket {
    private long userId;

    public UserOperation(String ticket, long userId) {
        super(ticket);
        this.userId = userId;
    }
}
