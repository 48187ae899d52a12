/*
 * Watchlist quote column that pairs AskSortableField as its first sortable field with
 * AskSizeSortableField as its second. Layout, sizes and the QUOTE_UPDATE response type come from
 * WatchListSecurityQuoteSortableColumn.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.AskSizeSortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.AskSortableField;

public class AskSortableColumn extends WatchListSecurityQuoteSortableColumn {
    public AskSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineFirstField() {
        return new AskSortableField();
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineSecondField() {
        return new AskSizeSortableField();
    }

    @Override
    protected int defineId() {
        // Column id 14, distinct from every other column shown here.
        return 14;
    }
}
