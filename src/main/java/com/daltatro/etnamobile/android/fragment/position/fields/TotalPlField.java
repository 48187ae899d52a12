/*
 * Total Pl field sorted by Position.TotalPLComparator, with the rest of its display inherited from
 * DollarsValueColoredField.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;

/**
 * Implements Total Pl field for the positions table.
 */
public class TotalPlField extends DollarsValueColoredField {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        return new Position.TotalPLComparator();
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.totalPLValueMobile;
    }

    /**
     * Full and short headers share the totalPLValueMobile string, so the column shows the same
     * title in both forms.
     */
    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.totalPLValueMobile;
    }
}
