package com.daltatro.etnamobile.android.fragment.watchlist.fields;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

/**
 * A size or volume field: no price precision, shortened to kilo or mega units.
 */
public abstract class SizeSortableField extends WatchListSecurityQuoteSortableField {
    @Override
    protected String getFieldFormatted(Context context, WatchListSecurity o, Double d) {
        if (o.getQuote() == null) {
            DataManager.getInstance().getmQuoteData().requestQuoteFor(o);
        }

        return FieldFormatUtil.getVolumeFormatted(context, d);
    }
}
