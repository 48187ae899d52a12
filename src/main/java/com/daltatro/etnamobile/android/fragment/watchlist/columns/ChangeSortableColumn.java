/*
 * Watchlist quote column that pairs ChangeSortableField as its first sortable field with
 * ChangePercentSortableField as its second. Layout, sizes and the QUOTE_UPDATE response type come
 * from WatchListSecurityQuoteSortableColumn.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.ChangePercentSortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.ChangeSortableField;

public class ChangeSortableColumn extends WatchListSecurityQuoteSortableColumn {
    public ChangeSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineFirstField() {
        return new ChangeSortableField();
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineSecondField() {
        return new ChangePercentSortableField();
    }

    @Override
    protected int defineId() {
        // Column id 16, distinct from every other column shown here.
        return 16;
    }
}
