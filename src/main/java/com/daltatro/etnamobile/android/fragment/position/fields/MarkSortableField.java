/*
 * Mark price field of the positions table, sorted by Position.MarkOrderComparator, which keeps the
 * base class's number formatting with quote precision and its neutral color.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;

/**
 * Position Mark field implementation, with behavior taken from the quote's mark change.
 */
public class MarkSortableField extends BasePositionSortableField {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        return new Position.MarkOrderComparator();
    }

    @Override
    protected FieldBehavior getFieldBehavior(final Position position) {
        // Without a quote the behavior is null, and the base getFieldFormatted then posts a
        // request for the security's quote while formatting with Quote.getPrecisionFor(null).
        return position.getQuote() != null ? position.getQuote().getMarkChangeValue() : null;
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.markColumnMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.markColumnShortMobile;
    }
}
