/*
 * Draws a compact line chart for one watch-list security in a StockChartView and switches between
 * the chart and a no-data view. On a run where the security has no chart list yet, it installs an
 * empty list and requests day chart data without drawing. On later runs it rebuilds the single
 * series from the stored points, adds a previous-close reference line and colors the series by
 * price change. Visibility then follows whether the list is empty. It calls view methods, so it
 * must run on the main thread.
 */
package com.daltatro.etnamobile.android;

import android.graphics.Color;
import android.view.View;

import com.daltatro.etnamobile.android.entities.ChartData;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.managers.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.stockchart.StockChartView;
import org.stockchart.core.Area;
import org.stockchart.core.Axis;
import org.stockchart.core.ColorSettings;
import org.stockchart.core.Line;
import org.stockchart.core.StockViewType;
import org.stockchart.series.StockSeries;

public class UpdateChartRunnable implements Runnable {

    private StockChartView chartView;
    private WatchListSecurity security;
    private View noDataView;
    private ExchangeState exchangeState;
    /**
     * The pixel width comes from a dimension resource and is used for both the series line and the
     * reference line.
     */
    private float lineThickness;

    public UpdateChartRunnable(StockChartView chart, View noDataView, WatchListSecurity security, ExchangeState exchangeState) {
        this.chartView = chart;
        this.noDataView = noDataView;
        this.security = security;
        this.exchangeState = exchangeState;
        this.lineThickness = chart.getContext().getResources().getDimension(R.dimen.chart_line_thickness);
    }

    @Override
    public void run() {
        // A true result means data was only just requested; nothing is drawn, and the empty list
        // just installed makes the no-data view appear.
        boolean requestResult = request();
        if (!requestResult) {
            Area basicArea = configureArea(chartView);
            Quote quote = security.getQuote();
            List<ChartData> chartData = security.getChartDataList();
            updateChart(chartView, basicArea, quote, chartData, exchangeState);
            chartView.invalidate();
        }
        chartView.setClickable(false);
        // The list is not null here, because request installs an empty one when it is missing.
        boolean noData = security.getChartDataList().isEmpty();
        int chartVisibility = noData ? View.INVISIBLE : View.VISIBLE;
        int noDataVisibility = noData ? View.VISIBLE : View.INVISIBLE;
        chartView.setVisibility(chartVisibility);
        noDataView.setVisibility(noDataVisibility);
    }


    private boolean request() {
        // A null list marks "not yet requested". An empty list afterwards means data was requested
        // but has no points yet, so a later run draws, or shows the no-data view while the list is
        // still empty.
        if (security.getChartDataList() == null) {
            security.setChartDataList(new ArrayList<ChartData>());
            // request chart data
            if (exchangeState != ExchangeState.undefined) {
                DataManager.getInstance().getmChartDataManager().requestDayChart(security);
            }
            return true;
        }
        return false;
    }

    private Area configureArea(StockChartView chart) {
        Area basicArea = null;
        // The first area is created once with all axes and grids hidden; later runs reuse area 0,
        // so those settings persist.
        if (chart.getAreas().isEmpty()) {
            basicArea = chart.addArea();
            basicArea.getRightAxis().setVisible(false);
            basicArea.getLeftAxis().setVisible(false);
            basicArea.getTopAxis().setVisible(false);
            basicArea.getBottomAxis().setVisible(false);
            basicArea.setVerticalGridVisible(false);
            basicArea.setHorizontalGridVisible(false);
        } else {
            basicArea = chart.getAreas().get(0);
        }
        return basicArea;
    }

    private void updateChart(StockChartView chart, Area basicArea, Quote quote, List<ChartData> chartData, ExchangeState exchangeState) {
        configureChartScale(basicArea, exchangeState);
        ColorSettings currenColorSettings = chart.getColorSettings();
        int riseColor = currenColorSettings.getOhlcRiseColor();
        int fallColor = currenColorSettings.getOhlcFallColor();
        int color = currenColorSettings.getLineColor();
        // The series and lines are cleared before being added again, so repeated runs do not stack
        // duplicates.
        basicArea.getSeries().clear();
        StockSeries series = new StockSeries();
        series.setViewType(StockViewType.LINE);
        series.getAppearance().setOutlineWidth(lineThickness);
        List<Line> lines = basicArea.getLines();
        lines.clear();
        Double previousClosePrice = null;
        Double priceChange = null;
        if (quote != null) {
            previousClosePrice = quote.getClose();
        }
        if (quote != null) {
            priceChange = quote.getChange();
        }
        // The reference line and the rise or fall color apply only to non-option securities that
        // have a quote with both close and change and at least one point. For example, a change of
        // -0.5 selects the fall color, while 0 keeps the default line color.
        if (!EtnaSecurityType.Option.equals(security.getSecurityType()) && previousClosePrice != null && priceChange != null && !chartData.isEmpty()) {
            // Draws a horizontal line at the previous close, measured against the right-axis
            // scale.
            Line line = new Line(previousClosePrice, Axis.Side.RIGHT);
            line.getAppearance().setAllColors(Color.LTGRAY);
            line.getAppearance().setOutlineWidth(lineThickness);
            lines.add(line);

            if (priceChange < 0) {
                color = fallColor;
            } else if (priceChange > 0) {
                color = riseColor;
            }
        }
        basicArea.addSeries(series);
        series.getColorSettings().setLineColor(color);
        for (ChartData data : chartData) {
            addChartPoint(series, data);
        }
    }

    private void configureChartScale(Area area, ExchangeState exchangeState) {
        if (ExchangeState.opened.equals(exchangeState)) {
            // When the exchange is open, the bottom axis gets fixed expansion and view values; in
            // any other state both are reset to automatic.
            area.getBottomAxis().getAxisRange().expandAutoValues(80, -1);
            area.getBottomAxis().getAxisRange().setViewValues(80, -1);
        } else {
            area.getBottomAxis().getAxisRange().resetAutoValues();
            area.getBottomAxis().getAxisRange().resetViewValues();
        }
    }

    private void addChartPoint(StockSeries series, ChartData chartData) {
        // Each point carries open, high, low, close and time, although the series draws as a line.
        series.addPoint(chartData.getOpen(), chartData.getHigh(), chartData.getLow(), chartData.getClose(), chartData.getTime());
    }

}
