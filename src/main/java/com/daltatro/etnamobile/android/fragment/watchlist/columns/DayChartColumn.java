/*
 * Watchlist column that draws each security's day chart in its cell. It redraws only when the cell
 * is reused for another security or the security's chart is flagged invalid. Drawing is posted to
 * the chart view as an UpdateChartRunnable, which also gets the no-data view and the exchange
 * state last set through setCurrentExchangeState. VIEW_CHART and CANDLE_ADDED are its response
 * types, not quote updates.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.UpdateChartRunnable;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.CellViewHolder;

import java.util.Arrays;
import java.util.Collection;

import org.stockchart.StockChartView;

public class DayChartColumn extends BaseTFHColumn<WatchListSecurity> {
    /**
     * Starts as undefined. The value at bind time is handed to each posted runnable, so a later
     * change reaches only charts redrawn afterwards.
     */
    private ExchangeState currentExchangeState = ExchangeState.undefined;

    public DayChartColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected Collection<ResponseType> defineResponseTypes() {
        return Arrays.asList(ResponseType.VIEW_CHART, ResponseType.CANDLE_ADDED);
    }

    @Override
    protected int[] defineHeaderViewIDs() {
        return new int[]{R.id.sortHeader};
    }

    @Override
    protected void onBindHeader(CellViewHolder cellViewHolder) {
        // The header shows the short name (chartMobile), not the full daychartFieldMobile text.
        cellViewHolder.getTextView(R.id.sortHeader).setText(this.getHeaderShortNameResId());
    }

    @Override
    protected int[] defineCellViewIDs() {
        // Both views are listed so that onBindCell can hand the no-data view to the runnable
        // alongside the chart.
        return new int[]{R.id.chart, R.id.noData};
    }

    @Override
    protected void onBindCell(CellViewHolder cellViewHolder, WatchListSecurity watchListSecurity) {
        // Redraw the chart when the cell is reused for another security or the chart data changed
        boolean isOtherSecurity = cellViewHolder.getContentID() != watchListSecurity.getId().longValue();
        // Recorded after the comparison so the next bind of this cell compares against this
        // security. Example: a cell last bound to security 7 that is bound to 7 again with a valid
        // chart skips the redraw.
        cellViewHolder.setContentID(watchListSecurity.getId());
        if (isOtherSecurity || !watchListSecurity.isChartValid()) {
            final StockChartView stockChartView = (StockChartView)cellViewHolder.getView(R.id.chart);
            // post queues the redraw on the chart view's thread, so it runs after this bind
            // returns.
            stockChartView.post(new UpdateChartRunnable(stockChartView, cellViewHolder.getView(R.id.noData), watchListSecurity, this.currentExchangeState));
            // The flag is set at once, before the posted redraw runs, so rebinding the same cell
            // in the meantime does not queue a second redraw.
            watchListSecurity.setChartValid(true);
        }
    }

    public void setCurrentExchangeState(ExchangeState exchangeState) {
        this.currentExchangeState = exchangeState;
    }

    @Override
    protected int defineCellHeightResId() {
        return R.dimen.commonRowHeight;
    }

    @Override
    protected int defineCellLayoutResId() {
        return R.layout.day_chart_cell_layout;
    }

    @Override
    protected int defineColumnWidthResId() {
        return R.dimen.scrollableColumnWidth;
    }

    @Override
    protected int defineHeaderFullNameResId() {
        return R.string.daychartFieldMobile;
    }

    @Override
    protected int defineHeaderHeightResId() {
        return R.dimen.listHeaderHeight;
    }

    @Override
    protected int defineHeaderLayoutResId() {
        return R.layout.header_layout;
    }

    @Override
    protected int defineHeaderShortNameResId() {
        return R.string.chartMobile;
    }

    @Override
    protected int defineId() {
        return 18;
    }
}
