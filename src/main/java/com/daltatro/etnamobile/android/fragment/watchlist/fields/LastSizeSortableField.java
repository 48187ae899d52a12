package com.daltatro.etnamobile.android.fragment.watchlist.fields;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

public class LastSizeSortableField extends WatchListSecurityQuoteSortableField {
    @Override
    protected SortOrderComparator<WatchListSecurity, Double> createComparator() {
        return new WatchListSecurity.VolumeOrderComparator();
    }

    @Override
    protected String getFieldFormatted(Context context, WatchListSecurity o, Double d) {
        if (o.getQuote() == null) {
            DataManager.getInstance().getmQuoteData().requestQuoteFor(o);
        }

        // Sizes and volumes have no price precision and are shortened to kilo or mega units.
        return FieldFormatUtil.getVolumeFormatted(context, d);
    }

    @Override
    protected FieldBehavior getFieldBehavior(Quote quote) {
        return quote.getVolumeChangeValue();
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.lastSizeFieldMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.lastSizeFieldMobile;
    }
}
