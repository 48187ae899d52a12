package com.daltatro.etnamobile.android.fragment.position.columns;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;

import java.util.Arrays;
import java.util.Collection;

/**
 * Abstract class for position fields columns that need quote data.
 */
public abstract class PositionQuoteSortableColumn extends PositionFieldSortableColumn {
    /**
     * Constructs an instance of this class.
     * @param selected true if the column is shown.
     */
    public PositionQuoteSortableColumn(boolean selected) {
        super(selected);
    }

    /**
     * Defines layout to be inflated for column cell view.
     *
     * @return id of layout of column cell view.
     */
    @Override
    protected int defineCellLayoutResId() {
        log("defineCellLayoutResId");

        // Replaces the parent's cell layout with one for quote-driven values.
        return R.layout.position_qoute_tfh_cell;
    }

    @Override
    protected Collection<ResponseType> defineResponseTypes() {
        return Arrays.asList(ResponseType.POSITION_UPDATE, ResponseType.QUOTE_UPDATE);
    }

    @Override
    protected int defineColumnWidthResId() {
        // Own width dimen instead of the parent's positionFieldColumnWidth.
        return R.dimen.positionQuoteColumnWidth;
    }

}
