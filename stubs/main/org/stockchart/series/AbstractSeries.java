// Stand-in for the StockChart library's series: named points scaled on one vertical axis.
package org.stockchart.series;

import org.stockchart.core.Appearance;
import org.stockchart.core.Axis;
import org.stockchart.core.ColorSettings;
import org.stockchart.points.AbstractPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSeries<T extends AbstractPoint> {
    private final List<T> points = new ArrayList<>();
    private final Appearance appearance = new Appearance();
    private final ColorSettings colorSettings = new ColorSettings();
    private String name;
    private Axis.Side yAxisSide = Axis.Side.RIGHT;

    public List<T> getPoints() {
        return points;
    }

    public int getPointCount() {
        return points.size();
    }

    public T getPointAt(int index) {
        return points.get(index);
    }

    public T getLastPoint() {
        return points.get(points.size() - 1);
    }

    public Appearance getAppearance() {
        return appearance;
    }

    public ColorSettings getColorSettings() {
        return colorSettings;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Axis.Side getYAxisSide() {
        return yAxisSide;
    }

    public void setYAxisSide(Axis.Side side) {
        this.yAxisSide = side;
    }
}
