/*
 * Watchlist quote column that pairs LastSortableField as its first sortable field with
 * ChangePercentSortableField as its second. The same percent field is used in
 * ChangeSortableColumn, and the rest comes from WatchListSecurityQuoteSortableColumn.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.ChangePercentSortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.LastSortableField;

public class LastChangePercentSortableColumn extends WatchListSecurityQuoteSortableColumn {
    public LastChangePercentSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineFirstField() {
        return new LastSortableField();
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineSecondField() {
        return new ChangePercentSortableField();
    }

    @Override
    protected int defineId() {
        // Column id 20, distinct from every other column shown here.
        return 20;
    }
}
