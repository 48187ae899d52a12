package com.daltatro.etnamobile.android.fragment.position.columns;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.position.fields.BidSortableField;

/**
 * Implements a Bid column for the positions table.
 */
public class BidSortableColumn extends PositionQuoteSortableColumn {
    /**
     * Constructs an instance of this class.
     * @param selected true if the column is shown.
     */
    public BidSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected int defineId() {
        return 2;
    }

    @Override
    protected SortableField<Position, Double> defineField() {
        return new BidSortableField();
    }
}
