/*
 * Percent change column of the watchlist quotes table, ordered by
 * WatchListSecurity.ChangePercentOrderComparator. The value is printed as a percent for the
 * security, and the color comes from the quote's percent change behavior.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.fields;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

public class ChangePercentSortableField extends WatchListSecurityQuoteSortableField {
    @Override
    protected SortOrderComparator<WatchListSecurity, Double> createComparator() {
        return new WatchListSecurity.ChangePercentOrderComparator();
    }

    /**
     * When the security has no quote yet, a quote request goes to DataManager on every format
     * call. The value at hand is still formatted right away, so the cell is not held back until
     * the quote arrives.
     */
    @Override
    protected String getFieldFormatted(Context context, WatchListSecurity o, Double d) {
        if (o.getQuote() == null) {
            DataManager.getInstance().getmQuoteData().requestQuoteFor(o);
        }

        return FieldFormatUtil.getPercentsFormatted(context, d, o);
    }

    @Override
    protected FieldBehavior getFieldBehavior(Quote quote) {
        // The sign behavior below is the color; the field itself does not flash.
        return FieldBehavior.NEUTRAL;
    }

    /**
     * Expects a non-null quote, because the percent change behavior is read from it without a
     * check.
     */
    @Override
    protected int getFieldColorAttr(Quote quote) {
        return quote.getChangePcChangeValue().getColorId();
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.changePercentFieldMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.changePercentFieldMobile;
    }
}
