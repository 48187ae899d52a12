package com.daltatro.etnamobile.android.fragment.position.columns;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.position.fields.MarkSortableField;

/**
 * Implements a Mark column for the positions table.
 */
public class MarkSortableColumn extends PositionQuoteSortableColumn {
    /**
     * Constructs an instance of this class.
     * @param selected true if the column is shown.
     */
    public MarkSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected int defineId() {
        // Id 29 for the Mark column; TotalPlColumn uses 28 and the pinned column 12, so this value
        // differs from both.
        return 29;
    }

    @Override
    protected SortableField<Position, Double> defineField() {
        // Mark values get quote precision and the quote's mark change behavior from
        // MarkSortableField.
        return new MarkSortableField();
    }
}
