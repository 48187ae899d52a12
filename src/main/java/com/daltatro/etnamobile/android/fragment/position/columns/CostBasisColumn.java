package com.daltatro.etnamobile.android.fragment.position.columns;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.position.fields.CostBasisField;

/**
 * Implements a Cost Basis column for the positions table.
 */
public class CostBasisColumn extends PositionFieldSortableColumn {
    /**
     * Constructs an instance of this class.
     * @param selected true if the column is shown.
     */
    public CostBasisColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected int defineId() {
        return 4;
    }

    @Override
    protected SortableField<Position, Double> defineField() {
        return new CostBasisField();
    }
}
