package com.daltatro.etnamobile.android.fragment.position.fields;

import android.content.Context;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

/**
 * Symbol field of the pinned positions column: the name with its first word in bold.
 */
public class SymbolField extends SortableField<Position, Double> {
    @Override
    protected SortOrderComparator<Position, Double> createComparator() {
        // Sorts by symbol although the field type is Double, so it fits the pinned column.
        return new Position.SymbolOrderComparatorCompatible();
    }

    @Override
    protected void formatTextView(Context context, TextView textView, Position position, Double rawValue) {
        textView.setText(FieldFormatUtil.getTradeInfoNameFormattedForPositions(context, position));
    }

    @Override
    protected String getFieldFormatted(Context context, Position position, Double rawValue) {
        return FieldFormatUtil.getTradeInfoNameFormattedForPositions(context, position).toString();
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.symbolMobile;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.symbolMobile;
    }
}
