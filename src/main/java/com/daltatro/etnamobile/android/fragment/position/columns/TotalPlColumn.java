package com.daltatro.etnamobile.android.fragment.position.columns;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.position.fields.TotalPlField;

/**
 * Implements a Total Pl column for the positions table.
 */
public class TotalPlColumn extends PositionFieldSortableColumn {
    /**
     * Constructs an instance of this class.
     * @param selected true if the column is shown.
     */
    public TotalPlColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected int defineId() {
        // Id 28 for the Total Pl column; MarkSortableColumn uses 29 and the pinned column 12.
        return 28;
    }

    @Override
    protected SortableField<Position, Double> defineField() {
        // This extends the plain field column, so it keeps the field cell layout and width.
        return new TotalPlField();
    }
}
