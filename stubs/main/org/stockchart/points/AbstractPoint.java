// Stand-in for the StockChart library's point: the values that set a series' vertical range.
package org.stockchart.points;

public abstract class AbstractPoint {
    /** The point's largest and smallest value, in that order. */
    public abstract double[] getMaxMin();
}
