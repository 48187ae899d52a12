/*
 * Bid size column of the watchlist quotes table: rows are ordered by
 * WatchListSecurity.BidSizeOrderComparator and the cell takes the quote's bid size change
 * behavior. Formatting comes from SizeSortableField, which asks DataManager for a quote when none
 * is loaded and prints the value in volume form.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;

public class BidSizeSortableField extends SizeSortableField {
    @Override
    protected SortOrderComparator<WatchListSecurity, Double> createComparator() {
        return new WatchListSecurity.BidSizeOrderComparator();
    }

    @Override
    protected FieldBehavior getFieldBehavior(Quote quote) {
        return quote.getBidSizeChangeValue();
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.bidSizeFieldMobile;
    }

    /**
     * The short header reuses the full header's string.
     */
    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.bidSizeFieldMobile;
    }
}
