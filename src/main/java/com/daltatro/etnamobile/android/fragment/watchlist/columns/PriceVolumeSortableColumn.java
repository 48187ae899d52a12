/*
 * Watchlist quote column that pairs PriceSortableField as its first sortable field with
 * VolumeSortableField as its second. Layout, sizes and the QUOTE_UPDATE response type come from
 * WatchListSecurityQuoteSortableColumn.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.PriceSortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.VolumeSortableField;

public class PriceVolumeSortableColumn extends WatchListSecurityQuoteSortableColumn {
    public PriceVolumeSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineFirstField() {
        return new PriceSortableField();
    }

    @Override
    protected SortableField<WatchListSecurity, Double> defineSecondField() {
        return new VolumeSortableField();
    }

    @Override
    protected int defineId() {
        // Column id 24, distinct from every other column shown here.
        return 24;
    }
}
