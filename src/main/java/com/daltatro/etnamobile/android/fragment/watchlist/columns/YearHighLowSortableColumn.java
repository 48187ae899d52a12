/*
 * Defines a quote column that pairs the 52-week high field with the 52-week low field, with layout
 * and quote handling inherited from WatchListSecurityQuoteSortableColumn.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.YearHighSortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.YearLowSortableField;

public class YearHighLowSortableColumn extends WatchListSecurityQuoteSortableColumn {
    public YearHighLowSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineFirstField() {
        // The high is the first field; defineSecondField supplies the low.
        return new YearHighSortableField();
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineSecondField() {
        return new YearLowSortableField();
    }

    @Override
    protected int defineId() {
        return 27;
    }
}
