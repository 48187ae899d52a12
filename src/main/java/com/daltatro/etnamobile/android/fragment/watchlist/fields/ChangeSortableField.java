/*
 * Price change column of the watchlist quotes table: rows are ordered by
 * WatchListSecurity.ChangeOrderComparator and the cell follows the quote's change behavior. Its
 * color, like ChangePercentSortableField's, is taken from the percent change behavior.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;

public class ChangeSortableField extends WatchListSecurityQuoteSortableField {
    @Override
    protected SortOrderComparator<WatchListSecurity, Double> createComparator() {
        return new WatchListSecurity.ChangeOrderComparator();
    }

    @Override
    protected FieldBehavior getFieldBehavior(Quote quote) {
        return quote.getChangeChangeValue();
    }

    /**
     * Expects a non-null quote, because the color id is read from it without a null check.
     */
    @Override
    protected int getFieldColorAttr(Quote quote) {
        // Colored by the sign of the day's change.
        return quote.getChangePcChangeValue().getColorId();
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.changeFieldMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.changeFieldMobile;
    }
}
