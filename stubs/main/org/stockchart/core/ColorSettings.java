// Stand-in for the StockChart library's colour settings: rising and falling candles, price line.
package org.stockchart.core;

public class ColorSettings {
    private int ohlcRiseColor = 0xFF2E9D3A;
    private int ohlcFallColor = 0xFFD83A3A;
    private int lineColor = 0xFF2F7FD8;

    public int getOhlcRiseColor() {
        return ohlcRiseColor;
    }

    public int getOhlcFallColor() {
        return ohlcFallColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }
}
