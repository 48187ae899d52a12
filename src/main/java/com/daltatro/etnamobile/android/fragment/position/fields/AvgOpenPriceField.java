/*
 * Average open price field of the positions table. It sorts through
 * Position.AvgOpenPriceOrderComparator and formats prices with the precision of the position's
 * quote. It has no behavior, and its full header and short header use different strings.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

/**
 * Average open price field of the pinned positions column.
 */
public class AvgOpenPriceField extends BasePositionSortableField {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        return new Position.AvgOpenPriceOrderComparator();
    }

    @Override
    protected String getFieldFormatted(final Context context, final Position position, final Double rawValue) {
        // The number of decimals comes from Quote.getPrecisionFor on the position's quote, not
        // from a fixed count, so it can differ from one security to another.
        return FieldFormatUtil.getAveragePriceFormatted(context, rawValue, Quote.getPrecisionFor(position.getQuote()));
    }

    @Override
    protected FieldBehavior getFieldBehavior(final Position entity) {
        // Always null, so this field carries no behavior whatever the position holds.
        return null;
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.posAvgOpenPriceMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.avgOpenPriceMobile;
    }
}
