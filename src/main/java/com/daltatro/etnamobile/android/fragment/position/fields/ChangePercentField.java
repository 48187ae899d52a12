/*
 * Change percent field of the positions table. It sorts through Position.ChangePercentComparator
 * and uses the same header text in both sizes. Formatting comes from PercentsValueColoredField.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;

/**
 * Implements quote Change Percents field for the positions table.
 */
public class ChangePercentField extends PercentsValueColoredField {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        return new Position.ChangePercentComparator();
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.changePercentFieldMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.changePercentFieldMobile;
    }
}
