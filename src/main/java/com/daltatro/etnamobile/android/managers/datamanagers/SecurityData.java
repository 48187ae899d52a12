/*
 * Combines the watchlist and quote contracts and adds a separate clear for each.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

public interface SecurityData extends WatchlistData, QuoteData {

    void clearWatchlistData();

    void clearQuoteData();
}
