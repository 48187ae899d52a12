// Stand-in for the StockChart library's candle point: open, high, low, close and the candle's time.
package org.stockchart.points;

public class StockPoint extends AbstractPoint {
    private final long date;
    private double open;
    private double high;
    private double low;
    private double close;

    public StockPoint(double open, double high, double low, double close, long date) {
        this.date = date;
        setValues(open, high, low, close);
    }

    public void setValues(double open, double high, double low, double close) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
    }

    public long getDate() {
        return date;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    @Override
    public double[] getMaxMin() {
        return new double[]{high, low};
    }
}
