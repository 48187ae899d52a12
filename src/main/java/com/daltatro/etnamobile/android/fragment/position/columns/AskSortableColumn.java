package com.daltatro.etnamobile.android.fragment.position.columns;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.position.fields.AskSortableField;

/**
 * Implements an Ask column for the positions table.
 */
public class AskSortableColumn extends PositionQuoteSortableColumn {
    /**
     * Constructs an instance of this class.
     * @param selected true if the column is shown.
     */
    public AskSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected int defineId() {
        return 1;
    }

    @Override
    protected SortableField<Position, Double> defineField() {
        return new AskSortableField();
    }
}
