/*
 * Market value field that sorts positions with Position.MarketValueComparator and supplies its
 * full and short header strings, while value formatting and coloring are left to DollarsField,
 * since nothing else is overridden.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;

/**
 * Market value field for the positions table.
 */
public class MarketValueField extends DollarsField {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        return new Position.MarketValueComparator();
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.marketValueFieldMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.marketValueFieldShortMobile;
    }
}
