/*
 * Watchlist quote column that pairs BidSortableField as its first sortable field with
 * BidSizeSortableField as its second. Layout, sizes and the QUOTE_UPDATE response type come from
 * WatchListSecurityQuoteSortableColumn.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.BidSizeSortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.BidSortableField;

public class BidSortableColumn extends WatchListSecurityQuoteSortableColumn {
    public BidSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineFirstField() {
        return new BidSortableField();
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineSecondField() {
        return new BidSizeSortableField();
    }

    @Override
    protected int defineId() {
        // Column id 15, distinct from every other column shown here.
        return 15;
    }
}
