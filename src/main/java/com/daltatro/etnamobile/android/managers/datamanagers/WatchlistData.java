/*
 * Watchlist contract with streaming and quote re-subscription. It sets or requests the current
 * watchlist using a Context, fetches watchlists, and looks one up by id. It also requests missing
 * securities and exposes an id-keyed security index. It can find an entry by signature and resolve
 * a security's underlying.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import android.content.Context;
import android.util.LongSparseArray;

import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;

import java.util.Collection;

public interface WatchlistData extends BaseData, StreamingData, QuoteReSubscriber<WatchListSecurity> {

    void setCurrentWatchList(Context context, WatchList watchList);

    void requestCurrentWatchList(Context context);

    void requestWatchLists();

    void requestForMissingSecurities(Collection<Security> securityList);

    WatchList getWatchListById(Long id);

    LongSparseArray<WatchListSecurity> getSecurityIndex();

    WatchListSecurity tryFindSecurityBySignature(String signature);

    Security getUnderlyingSecurityIfAny(Security security);
}
