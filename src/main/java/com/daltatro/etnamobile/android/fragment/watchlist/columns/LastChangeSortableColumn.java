package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.ChangeSortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.LastSortableField;

/**
 * Last price is the first field and change the second. Id 21 differs from the ids of the other
 * columns shown here.
 */
public class LastChangeSortableColumn extends WatchListSecurityQuoteSortableColumn {
    public LastChangeSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineFirstField() {
        return new LastSortableField();
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineSecondField() {
        return new ChangeSortableField();
    }

    @Override
    protected int defineId() {
        return 21;
    }
}
