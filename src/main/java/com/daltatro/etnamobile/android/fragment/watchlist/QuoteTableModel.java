/*
 * Defines the quote table's columns for watch-list securities: one fixed security column, an
 * ordered list of scrolling columns, the key for the saved column settings and the string resource
 * holding the initial settings. updateCurrentExchangeState passes the exchange state to the day
 * chart column, the only column that uses it here.
 */
package com.daltatro.etnamobile.android.fragment.watchlist;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHModel;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.AskSortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.BidSortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.ChangeSortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.CloseOpenSortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.DayChartColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.HighLowSortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.LastChangePercentSortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.LastChangeSortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.LastSortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.LastVolumeSortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.PriceVolumeSortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.VolumeLastSizeSortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.WatchListSecuritySortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.YearHighLowSortableColumn;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;

import java.util.ArrayList;
import java.util.List;

public class QuoteTableModel extends BaseTFHModel<WatchListSecurity> {

    public QuoteTableModel(Context context) {
        super(context);
    }

    @Override
    protected BaseTFHColumn<WatchListSecurity> defineFixedColumn() {
        log("defineFixedColumn");
        return new WatchListSecuritySortableColumn(true);
    }

    @Override
    protected List<BaseTFHColumn<WatchListSecurity>> defineScrollingColumns() {
        log("defineScrollingColumns");
        // Builds the list as an anonymous ArrayList subclass whose instance initializer adds the
        // columns.
        return new ArrayList<BaseTFHColumn<WatchListSecurity>>() {{
            add(new LastChangePercentSortableColumn(true));
            add(new BidSortableColumn(true));
            add(new AskSortableColumn(true));
            add(new DayChartColumn(true));

            add(new ChangeSortableColumn(false));
            add(new CloseOpenSortableColumn(false));
            add(new HighLowSortableColumn(false));
            add(new YearHighLowSortableColumn(false));
            add(new LastSortableColumn(false));
            add(new PriceVolumeSortableColumn(false));
            add(new LastChangeSortableColumn(false));
            add(new VolumeLastSizeSortableColumn(false));
            add(new LastVolumeSortableColumn(false));

        }};
    }

    @Override
    protected String getColumnSettingsKey() {
        // Column choices are saved and loaded under this key from AccountInfoStoreManager.
        return AccountInfoStoreManager.getQUOTE_COLUMNS_SETTINGS();
    }

    /**
     * Finds the first DayChartColumn among the available columns and sets its exchange state. If
     * there is no such column, the state is dropped without error.
     */
    public void updateCurrentExchangeState(ExchangeState newState) {
        BaseTFHColumn<WatchListSecurity> tempColumn = null;
        for (BaseTFHColumn<WatchListSecurity> column : getAvailableColumns()) {
            if (column instanceof DayChartColumn) {
                tempColumn = column;
                break;
            }
        }

        if (tempColumn != null)
            ((DayChartColumn) tempColumn).setCurrentExchangeState(newState);
    }

    @Override
    public int getInitialSettingsStringRes() {
        // Used as the column layout when no settings have been saved under the settings key.
        return R.string.initialQuoteColumnSettings;
    }
}
