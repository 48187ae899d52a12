// Stand-in for the StockChart library's bar series (the chart's volume bars).
package org.stockchart.series;

import org.stockchart.points.BarPoint;

public class BarSeries extends AbstractSeries<BarPoint> {
    public void addPoint(double from, double to) {
        getPoints().add(new BarPoint(new double[]{from, to}));
    }
}
