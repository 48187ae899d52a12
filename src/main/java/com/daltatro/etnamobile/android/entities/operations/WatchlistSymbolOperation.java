/*
 * Watchlist request naming one security. For logging, it reports the security id and, when the
 * security is present in DataManager's watchlist index, its symbol.
 */
package com.daltatro.etnamobile.android.entities.operations;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FlurryLoggable;

import java.util.HashMap;
import java.util.Map;

public class WatchlistSymbolOperation extends WatchListOperation implements FlurryLoggable{
    private Long securityId;

    public WatchlistSymbolOperation(String ticket, long watchlistId, Long securityId) {
        super(ticket, watchlistId);
        this.securityId = securityId;
    }

    @Override
    public Map<String, String> getDetailsMap(Context context) {
        Map<String, String> paramMap = new HashMap<>();
        // securityId must be non-null here, since toString is called on it even though the
        // constructor accepts a null Long.
        paramMap.put("securityId", securityId.toString());
        // The lookup uses the shared watchlist data's security index keyed by the long id. Symbol
        // is added only when the security is found and its symbol is non-empty.
        WatchListSecurity security = DataManager.getInstance().getmWatchlistData()
                .getSecurityIndex().get(securityId.longValue());
        if (security != null && security.getSymbol() != null && !security.getSymbol().isEmpty())
            paramMap.put("Symbol", security.getSymbol());
        return paramMap;
    }
}
