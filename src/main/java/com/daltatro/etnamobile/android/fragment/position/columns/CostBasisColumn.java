package com.daltatro.etnamobile.android.fragment.position.columns;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.position.fields.CostBasisField;

/**
 * Implements a Cost Basis column for the positions table.
 */
public class CostBasisColumn extends PositionFieldSortableColumn {
    /**
     * Constructs an instance of this class with sort ordering.
     * @param ascending true if sort order is ascending.
     */
    public CostBasisColumn(boolean ascending) {
        super(ascending);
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
