/*
 * Realized profit and loss column of the positions table: the parent class prints each value in
 * dollars from the position's quantity and quote, and rows are ordered by
 * Position.RealizedProfitLossComparator.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;

/**
 * Implements Realized P/L field for the positions table.
 */
public class RealizedPLField extends DollarsValueColoredField {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        return new Position.RealizedProfitLossComparator();
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.realizedPLMobile;
    }

    /**
     * The short header uses the same string as the full header.
     */
    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.realizedPLMobile;
    }
}
