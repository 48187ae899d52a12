package com.daltatro.etnamobile.android.fragment.position.columns;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.position.fields.RealizedPLField;

/**
 * Implements a Realized P/L column for the positions table.
 */
public class RealizedPLColumn extends PositionFieldSortableColumn {
    /**
     * Constructs an instance of this class.
     * @param selected true if the column is shown.
     */
    public RealizedPLColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected int defineId() {
        return 13;
    }

    @Override
    protected SortableField<Position, Double> defineField() {
        return new RealizedPLField();
    }
}
