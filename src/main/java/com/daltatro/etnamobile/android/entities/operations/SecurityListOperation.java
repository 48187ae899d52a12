/*
 * A ticket with many security ids; the caller's collection is kept by reference, not copied.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

import java.util.Collection;

public class SecurityListOperation extends Ticket {
    private Collection<Long> ids;

    public SecurityListOperation(String ticket, Collection<Long> ids) {
        super(ticket);
        this.ids = ids;
    }
}
