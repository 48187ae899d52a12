package com.daltatro.etnamobile.android.fragment.position.fields;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

/**
 * Abstract class for position fields with numeric values.
 */
public abstract class BasePositionSortableField extends SortableField<Position, Double> {
    /**
     * Gets field value for position, quote and raw value. Raw value is passed as function family does not
     * know which data it should use as source.
     * @param context parent context to get additional data to build value.
     * @param position {@link Position} to build value for.
     * @param rawValue raw value for subclasses to format.
     * @return string as it will be placed in the view.
     */
    @Override
    protected String getFieldFormatted(final Context context,
                                       final Position position,
                                       final Double rawValue) {
        // Request the quote if it's absent
        if (position.getQuote() == null) {
            // Captured before posting so the runnable can request the quote after this method has
            // returned.
            final Security security = position.getSecurity();
            // Post the request to the current thread's handler
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Posted rather than run inline, so the request runs after the current bind;
                    // creating the Handler needs a looper on the calling thread.
                    DataManager.getInstance().getmQuoteData().requestQuoteFor(security);
                }
            });
        }

        // The quote may still be null here and precision then comes from
        // Quote.getPrecisionFor(null); each bind without a quote posts another request.
        return FieldFormatUtil.getNumberFormatted(context, rawValue, Quote.getPrecisionFor(position.getQuote()));
    }

    /**
     * Populates the specified {@link TextView} with formatted value, color and behavior.
     * @param context parent context.
     * @param view {@link TextView} to populate.
     * @param entity {@link Position} that is the source of populated value.
     * @param rawValue raw value for subclasses to format.
     */
    @Override
    protected void formatTextView(Context context, TextView view, Position entity, Double rawValue) {
        setupField(context, view, getFieldFormatted(context, entity, rawValue),
                getFieldColor(context, entity, rawValue), getFieldBehavior(entity));
    }

    protected int getFieldColor(Context context, Position entity, Double rawValue) {
        // Default color is neutral for every value; the cast means the view must belong to a
        // BaseToolbarActivity.
        return ((BaseToolbarActivity) context).getColorById(FieldBehavior.NEUTRAL.getColorId());
    }

    /**
     * Gets field behavior to be pinned to view.
     * @param entity entity to get behavior for.
     * @return behavior of field.
     */
    protected abstract FieldBehavior getFieldBehavior(Position entity);
}
