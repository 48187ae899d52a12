/*
 * Watchlist quote column that pairs LastSortableField as its first sortable field with
 * LastSizeSortableField as its second. Layout, sizes and the QUOTE_UPDATE response type come from
 * WatchListSecurityQuoteSortableColumn.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.LastSizeSortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.LastSortableField;

public class LastSortableColumn extends WatchListSecurityQuoteSortableColumn {
    public LastSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineFirstField() {
        return new LastSortableField();
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineSecondField() {
        return new LastSizeSortableField();
    }

    @Override
    protected int defineId() {
        // Column id 22, distinct from every other column shown here.
        return 22;
    }
}
