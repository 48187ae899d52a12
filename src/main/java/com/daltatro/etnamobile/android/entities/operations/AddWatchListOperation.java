/*
 * A ticket plus the name for a new watchlist; the name is set once and has no getter.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

public class AddWatchListOperation extends Ticket {
    private String name;

    public AddWatchListOperation(String ticket, String name) {
        super(ticket);
        this.name = name;
    }
}
