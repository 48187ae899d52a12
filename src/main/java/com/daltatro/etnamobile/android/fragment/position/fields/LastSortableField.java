/*
 * Last price field of the positions table, sorted by Position.LastOrderComparator, which keeps the
 * base class's number formatting with quote precision and its neutral color.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;

/**
 * Position Last field implementation, with behavior taken from the quote's last change.
 */
public class LastSortableField extends BasePositionSortableField {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        return new Position.LastOrderComparator();
    }

    @Override
    protected FieldBehavior getFieldBehavior(final Position position) {
        // With no quote the behavior is null, and the base getFieldFormatted still formats the
        // value with Quote.getPrecisionFor(null) and posts a quote request for the security.
        return position.getQuote() != null ? position.getQuote().getLastChangeValue() : null;
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.lastColumnMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.lastColumnShortMobile;
    }
}
