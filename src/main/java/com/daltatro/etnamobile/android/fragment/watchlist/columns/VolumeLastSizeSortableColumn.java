/*
 * Watchlist quote column that pairs VolumeSortableField as its first sortable field with
 * LastSizeSortableField as its second. Layout, sizes and the QUOTE_UPDATE response type come from
 * WatchListSecurityQuoteSortableColumn.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.LastSizeSortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.VolumeSortableField;

public class VolumeLastSizeSortableColumn extends WatchListSecurityQuoteSortableColumn {
    public VolumeLastSizeSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineFirstField() {
        return new VolumeSortableField();
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineSecondField() {
        return new LastSizeSortableField();
    }

    @Override
    protected int defineId() {
        // Column id 25, distinct from every other column shown here.
        return 25;
    }
}
