/*
 * Serves as the base for numeric quote fields of a watch-list security. It formats a Double with
 * the quote's precision and gets colour and behaviour from the quote, falling back to neutral when
 * no quote is loaded. Formatting a security with no quote also asks DataManager to fetch one, so
 * the field can fill in later.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.fields;

import android.content.Context;
import android.widget.TextView;

import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

public abstract class WatchListSecurityQuoteSortableField extends SortableField<WatchListSecurity, Double> {
    protected abstract FieldBehavior getFieldBehavior(Quote quote);



    @Override
    protected String getFieldFormatted(Context context, WatchListSecurity o, Double d) {
        // The request does not block; formatting goes on with a null quote and the precision
        // Quote.getPrecisionFor returns for it.
        if(o.getQuote()==null) {
            DataManager.getInstance().getmQuoteData().requestQuoteFor(o);
        }

        return FieldFormatUtil.getNumberFormatted(context, d, Quote.getPrecisionFor(o.getQuote()));
    }

    @Override
    protected void formatTextView(Context context, TextView textView, WatchListSecurity o, Double d) {
        setupField(
                context,
                textView,
                getFieldFormatted(context, o, d),
                getFieldColor(context,o.getQuote()),
                o.getQuote()!=null?getFieldBehavior(o.getQuote()):FieldBehavior.NEUTRAL
        );
    }

    protected int getFieldColor(Context context, Quote quote) {
        // The context must be a BaseToolbarActivity, or the cast throws ClassCastException.
        return ((BaseToolbarActivity)context).getColorById(quote!=null?getFieldColorAttr(quote):FieldBehavior.NEUTRAL.getColorId());
    }

    /**
     * By default every value is neutral; subclasses override this to colour by quote data.
     */
    protected int getFieldColorAttr(Quote quote) {
        return FieldBehavior.NEUTRAL.getColorId();
    }
}
