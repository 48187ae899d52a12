/*
 * Day gain percent field sorted by Position.GainDayPercentsComparator, with its own full and short
 * header strings, while everything else, including how the value is formatted and colored, is
 * inherited from PercentsValueColoredField.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;

/**
 * Implements Day Gain Percents field for the positions table.
 */
public class DayPLPercentField extends PercentsValueColoredField {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        return new Position.GainDayPercentsComparator();
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string. plDayPercentMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.plDayPercentShortMobile;
    }
}
