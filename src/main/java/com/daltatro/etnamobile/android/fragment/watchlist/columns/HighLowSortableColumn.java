/*
 * Watchlist quote column that pairs HighSortableField as its first sortable field with
 * LowSortableField as its second. Layout, sizes and the QUOTE_UPDATE response type come from
 * WatchListSecurityQuoteSortableColumn.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.HighSortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.LowSortableField;

public class HighLowSortableColumn extends WatchListSecurityQuoteSortableColumn {
    public HighLowSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineFirstField() {
        return new HighSortableField();
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineSecondField() {
        return new LowSortableField();
    }

    @Override
    protected int defineId() {
        // Column id 19, distinct from every other column shown here.
        return 19;
    }
}
