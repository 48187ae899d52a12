// Stand-in for the StockChart library's bar point: a bar spanning its values (volume: 0 to volume).
package org.stockchart.points;

public class BarPoint extends AbstractPoint {
    private double[] values;

    public BarPoint(double[] values) {
        setValues(values);
    }

    public void setValues(double[] values) {
        this.values = values.clone();
    }

    @Override
    public double[] getMaxMin() {
        double max = values[0];
        double min = values[0];
        for (double v : values) {
            max = Math.max(max, v);
            min = Math.min(min, v);
        }
        return new double[]{max, min};
    }
}
