package com.daltatro.etnamobile.android.fragment.position.columns;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.tfh.SimpleSortableTFHColumn;

import java.util.Arrays;
import java.util.Collection;

/**
 * Abstract class for simple sortable columns of the positions table.
 */
public abstract class PositionFieldSortableColumn extends SimpleSortableTFHColumn<Position, Double> {
    /**
     * Constructs an instance of this class.
     * @param selected true if the column is shown.
     */
    public PositionFieldSortableColumn(boolean selected) {
        super(selected);
    }

    /**
     * Defines layout to be inflated for column header view.
     *
     * @return id of layout of column header view.
     */
    @Override
    protected int defineHeaderLayoutResId() {
        log("defineHeaderLayoutResId");

        // Header layout is shared with the quote columns; only the cell layout and width differ
        // there.
        return R.layout.quote_column_header;
    }

    /**
     * Defines layout to be inflated for column cell view.
     *
     * @return id of layout of column cell view.
     */
    @Override
    protected int defineCellLayoutResId() {
        log("defineCellLayoutResId");

        return R.layout.position_field_tfh_cell;
    }

    @Override
    protected Collection<ResponseType> defineResponseTypes() {
        // Both update types are listed so cells in these columns rebind when either the position
        // or its quote changes.
        return Arrays.asList(ResponseType.POSITION_UPDATE, ResponseType.QUOTE_UPDATE);
    }

    /**
     * Defines row height for new TableFixedHeaders.
     * @return resId of height of cell dimen.
     */
    @Override
    protected int defineCellHeightResId() {
        // Same height dimen as the pinned column, so rows line up between the fixed and scrolling
        // parts of the table.
        return R.dimen.commonRowHeightPositions;
    }

    @Override
    protected int defineColumnWidthResId() {
        return R.dimen.positionFieldColumnWidth;
    }

}
