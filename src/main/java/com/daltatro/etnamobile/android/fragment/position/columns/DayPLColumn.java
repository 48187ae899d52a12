package com.daltatro.etnamobile.android.fragment.position.columns;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.position.fields.DayPLField;

/**
 * Implements a Day P/L column for the positions table.
 */
public class DayPLColumn extends PositionFieldSortableColumn {
    /**
     * Constructs an instance of this class.
     * @param selected true if the column is shown.
     */
    public DayPLColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected int defineId() {
        return 5;
    }

    @Override
    protected SortableField<Position, Double> defineField() {
        return new DayPLField();
    }
}
