// Stand-in for the StockChart library's price series: candles, OHLC bars or a close-price line.
package org.stockchart.series;

import org.stockchart.core.StockViewType;
import org.stockchart.points.StockPoint;

public class StockSeries extends AbstractSeries<StockPoint> {
    private StockViewType viewType = StockViewType.CANDLESTICK;

    public void addPoint(double open, double high, double low, double close, long date) {
        getPoints().add(new StockPoint(open, high, low, close, date));
    }

    public StockViewType getViewType() {
        return viewType;
    }

    public void setViewType(StockViewType viewType) {
        this.viewType = viewType;
    }
}
