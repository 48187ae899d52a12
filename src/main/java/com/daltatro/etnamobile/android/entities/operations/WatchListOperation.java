package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

/**
 * A ticket paired with one watchlist id.
 */
public class WatchListOperation extends Ticket {
    private long watchlistId;

    public WatchListOperation(String ticket, long watchlistId) {
        super(ticket);
        this.watchlistId = watchlistId;
    }
}
