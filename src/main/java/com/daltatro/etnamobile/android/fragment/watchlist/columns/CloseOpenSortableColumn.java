/*
 * Watchlist quote column that pairs CloseSortableField as its first sortable field with
 * OpenSortableField as its second. Layout, sizes and the QUOTE_UPDATE response type come from
 * WatchListSecurityQuoteSortableColumn.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.CloseSortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.OpenSortableField;

public class CloseOpenSortableColumn extends WatchListSecurityQuoteSortableColumn {
    public CloseOpenSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineFirstField() {
        return new CloseSortableField();
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineSecondField() {
        return new OpenSortableField();
    }

    @Override
    protected int defineId() {
        // Column id 17, distinct from every other column shown here.
        return 17;
    }
}
