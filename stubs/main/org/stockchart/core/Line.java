// Stand-in for the StockChart library's value line: a horizontal line at a value of one axis.
package org.stockchart.core;

public class Line {
    private final double value;
    private final Axis.Side axisSide;
    private final Appearance appearance = new Appearance();

    public Line(double value, Axis.Side axisSide) {
        this.value = value;
        this.axisSide = axisSide;
    }

    public double getValue() {
        return value;
    }

    public Axis.Side getAxisSide() {
        return axisSide;
    }

    public Appearance getAppearance() {
        return appearance;
    }
}
