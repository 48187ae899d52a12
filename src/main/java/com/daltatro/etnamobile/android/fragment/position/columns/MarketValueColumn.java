package com.daltatro.etnamobile.android.fragment.position.columns;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.position.fields.MarketValueField;

/**
 * Implements a Market Value column for the positions table.
 */
public class MarketValueColumn extends PositionFieldSortableColumn {
    /**
     * Constructs an instance of this class with sort ordering.
     * @param ascending true if sort order is ascending.
     */
    public MarketValueColumn(boolean ascending) {
        super(ascending);
    }

    @Override
    protected int defineId() {
        return 8;
    }

    @Override
    protected SortableField<Position, Double> defineField() {
        return new MarketValueField();
    }
}
