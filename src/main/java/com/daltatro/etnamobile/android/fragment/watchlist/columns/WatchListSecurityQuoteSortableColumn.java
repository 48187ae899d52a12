/*
 * Shared base for the watchlist columns that pair two Double sortable fields. It fixes the quote
 * header layout, the scrollable column width and the common row height, and declares QUOTE_UPDATE
 * as its only response type. The subclasses shown here add the two fields and a column id.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.tfh.DoubleSortableTFHColumn;

import java.util.Arrays;
import java.util.Collection;

public abstract class WatchListSecurityQuoteSortableColumn
extends DoubleSortableTFHColumn<WatchListSecurity, Double> {
    public WatchListSecurityQuoteSortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected int defineHeaderLayoutResId() {
        // Each of the three resource getters logs its own name before returning.
        this.log("defineHeaderLayoutResId");
        return R.layout.quote_column_header;
    }

    @Override
    public int defineColumnWidthResId() {
        this.log("defineColumnWidthResId");
        return R.dimen.scrollableColumnWidth;
    }

    @Override
    public int defineCellHeightResId() {
        this.log("defineCellHeightResId");
        return R.dimen.commonRowHeight;
    }

    @Override
    protected Collection<ResponseType> defineResponseTypes() {
        // Unlike the chart column, these columns take no chart or candle responses.
        return Arrays.asList(ResponseType.QUOTE_UPDATE);
    }
}
