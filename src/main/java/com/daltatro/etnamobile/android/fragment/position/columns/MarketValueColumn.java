package com.daltatro.etnamobile.android.fragment.position.columns;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.position.fields.MarketValueField;

/**
 * Implements a Market Value column for the positions table.
 */
public class MarketValueColumn extends PositionFieldSortableColumn {
    /**
     * Constructs an instance of this class.
     * @param selected true if the column is shown.
     */
    public MarketValueColumn(boolean selected) {
        super(selected);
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
