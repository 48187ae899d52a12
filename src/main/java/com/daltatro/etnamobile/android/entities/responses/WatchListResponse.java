/*
 * Response carrying one WatchList; the constructor hands the watchlist and its ResponseType
 * directly to Response.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;

public class WatchListResponse extends Response<WatchList> {

    public WatchListResponse(WatchList result, ResponseType type) {
        super(result, type);
    }
}
