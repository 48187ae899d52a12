/*
 * Day gain field that sorts with Position.GainDayComparator and names its headers with the
 * plDayMobile and plDayShortMobile strings, while formatting and coloring are inherited from
 * DollarsValueColoredField, as nothing else is overridden.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;

/**
 * Implements Day Gain field for the positions table.
 */
public class DayPLField extends DollarsValueColoredField {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        return new Position.GainDayComparator();
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.plDayMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.plDayShortMobile;
    }
}
