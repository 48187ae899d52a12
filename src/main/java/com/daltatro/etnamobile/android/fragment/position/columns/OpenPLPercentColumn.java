package com.daltatro.etnamobile.android.fragment.position.columns;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.position.fields.OpenPLPercentField;

/**
 * Implements an Open P/L Percents column for the positions table.
 */
public class OpenPLPercentColumn extends PositionFieldSortableColumn {
    /**
     * Constructs an instance of this class.
     * @param selected true if the column is shown.
     */
    public OpenPLPercentColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected int defineId() {
        return 10;
    }

    @Override
    protected SortableField<Position, Double> defineField() {
        return new OpenPLPercentField();
    }
}
