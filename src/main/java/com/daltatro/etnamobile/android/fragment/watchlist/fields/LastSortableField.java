/*
 * Last price column of the watchlist quotes table: rows are ordered by
 * WatchListSecurity.LastOrderComparator and the cell takes its change behavior from the quote's
 * last change value. Formatting and coloring are left to WatchListSecurityQuoteSortableField.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;

public class LastSortableField extends WatchListSecurityQuoteSortableField {
    @Override
    protected SortOrderComparator<WatchListSecurity, Double> createComparator() {
        return new WatchListSecurity.LastOrderComparator();
    }

    @Override
    protected FieldBehavior getFieldBehavior(Quote quote) {
        return quote.getLastChangeValue();
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.lastColumnMobile;
    }

    /**
     * Unlike its sibling fields, this one has a short header string that differs from the full
     * one.
     */
    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.lastColumnShortMobile;
    }
}
