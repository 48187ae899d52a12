/*
 * Quantity field sorted by Position.QtyOrderComparator, which ValueColoredField colors by the raw
 * value and gives no behavior.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

/**
 * Quantity field for the positions table.
 */
public class QtyField extends ValueColoredField {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        return new Position.QtyOrderComparator();
    }

    /**
     * The text is built from the position and its quote, not from rawValue, and because this
     * replaces the base method no quote request is posted when the quote is missing; a null
     * position passes a null quote.
     */
    @Override
    protected String getFieldFormatted(final Context context, final Position position, final Double rawValue) {
        return FieldFormatUtil.getShortenQuantityFormatted(context, position,
                position != null ? position.getQuote() : null);
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.quantityFieldMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.quantityFieldMobile;
    }
}
