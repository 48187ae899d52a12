/*
 * Ask field of the positions table. It sorts through Position.AskOrderComparator and uses the same
 * text for the full and the short header. Its behavior comes from the quote's ask change.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;

/**
 * Position Ask field implementation, with behavior taken from the quote's ask change.
 */
public class AskSortableField extends BasePositionSortableField {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        return new Position.AskOrderComparator();
    }

    @Override
    protected FieldBehavior getFieldBehavior(final Position position) {
        // A position without a quote gives null, which is also what fields with no behavior
        // return.
        return position.getQuote() != null ? position.getQuote().getAskChangeValue() : null;
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.askMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.askMobile;
    }
}
