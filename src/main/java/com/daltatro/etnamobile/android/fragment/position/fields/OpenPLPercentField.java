/*
 * Open gain percent field sorted by Position.GainOpenPercentsComparator, with its own full and
 * short header strings, while formatting and coloring of the value are inherited from
 * PercentsValueColoredField, since nothing else is overridden.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;

/**
 * Implements Gain Open Percents field for the positions table.
 */
public class OpenPLPercentField extends PercentsValueColoredField {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        return new Position.GainOpenPercentsComparator();
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.plPercentsMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.plPercentsShortMobile;
    }
}
