package com.daltatro.etnamobile.android.fragment.position.columns;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.position.fields.ChangePercentField;

/**
 * Implements a Change Percents column for the positions table.
 */
public class ChangePercentColumn extends PositionQuoteSortableColumn {
    /**
     * Constructs an instance of this class.
     * @param selected true if the column is shown.
     */
    public ChangePercentColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected int defineId() {
        return 3;
    }

    @Override
    protected SortableField<Position, Double> defineField() {
        return new ChangePercentField();
    }
}
