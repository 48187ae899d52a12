/*
 * Bid field of the positions table. It sorts through Position.BidOrderComparator and uses the same
 * text for both headers. Its behavior comes from the quote's bid change.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;

/**
 * Position Bid field implementation, with behavior taken from the quote's bid change.
 */
public class BidSortableField extends BasePositionSortableField {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        return new Position.BidOrderComparator();
    }

    @Override
    protected FieldBehavior getFieldBehavior(final Position position) {
        // A position without a quote gives null instead of failing on the missing quote.
        return position.getQuote() != null ? position.getQuote().getBidChangeValue() : null;
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.bidMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.bidMobile;
    }
}
