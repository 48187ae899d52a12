/*
 * Watchlist operation that adds the new name; the watchlist id is stored by WatchListOperation.
 */
package com.daltatro.etnamobile.android.entities.operations;

public class RenameWatchlistOperation extends WatchListOperation {
    private String name;

    public RenameWatchlistOperation(String ticket, long watchlistId, String name) {
        super(ticket, watchlistId);
        this.name = name;
    }
}
