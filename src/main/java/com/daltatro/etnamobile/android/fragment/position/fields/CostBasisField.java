/*
 * Cost basis field of the positions table. It sorts through Position.CostBasisComparator and uses
 * the same text for both headers, and it inherits dollar formatting and the missing behavior from
 * DollarsField.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;

/**
 * Cost basis field for the positions table.
 */
public class CostBasisField extends DollarsField {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        return new Position.CostBasisComparator();
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.costBasisMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.costBasisMobile;
    }
}
