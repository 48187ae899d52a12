// Stand-in for the StockChart library's axis range: the automatic range from the data (optionally
// widened) and the view window inside it, which the user may move and zoom.
package org.stockchart.core;

public class AxisRange {
    private boolean movable;
    private boolean zoomable;
    private double maxViewLength = Double.NaN;
    private double minViewLength = Double.NaN;
    private double autoMax = Double.NaN;
    private double autoMin = Double.NaN;
    private double viewMax = Double.NaN;
    private double viewMin = Double.NaN;
    // What the last draw showed and the automatic bounds it had, for moves and zooms.
    private double shownMax = Double.NaN;
    private double shownMin = Double.NaN;
    private double boundMax = Double.NaN;
    private double boundMin = Double.NaN;

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    /** NaN leaves that limit open. */
    public void setMaxMinViewLength(double maxLength, double minLength) {
        this.maxViewLength = maxLength;
        this.minViewLength = minLength;
    }

    /** Widens the automatic range so that it covers min..max whatever the data. */
    public void expandAutoValues(double max, double min) {
        autoMax = max(autoMax, max);
        autoMin = min(autoMin, min);
    }

    public void resetAutoValues() {
        autoMax = Double.NaN;
        autoMin = Double.NaN;
    }

    public void setViewValues(double max, double min) {
        viewMax = max;
        viewMin = min;
    }

    public void resetViewValues() {
        viewMax = Double.NaN;
        viewMin = Double.NaN;
    }

    /** The shown {max, min} for data spanning dataMin..dataMax (NaN for none), or null. */
    double[] compute(double dataMax, double dataMin) {
        double max = max(dataMax, autoMax);
        double min = min(dataMin, autoMin);
        if (Double.isNaN(max) || Double.isNaN(min)) {
            return null;
        }
        if (max - min < minViewLength) {
            max = min + minViewLength;
        }
        boundMax = max;
        boundMin = min;
        if (!Double.isNaN(viewMax) && !Double.isNaN(viewMin)) {
            max = viewMax;
            min = viewMin;
        }
        shownMax = max;
        shownMin = min;
        return new double[]{max, min};
    }

    /** Shifts an explicit view window; an automatic one already follows the data. */
    void move(double delta) {
        if (!Double.isNaN(viewMax)) {
            viewMax += delta;
            viewMin += delta;
        }
    }

    /** A user's drag: the shown window becomes explicit and moves, kept inside the data. */
    void pan(double delta) {
        if (!movable || Double.isNaN(shownMax)) {
            return;
        }
        double length = shownMax - shownMin;
        if (length < boundMax - boundMin) {
            double min = Math.max(boundMin, Math.min(shownMin + delta, boundMax - length));
            setViewValues(min + length, min);
        }
    }

    /** A user's pinch: the window shrinks by factor around the value at focus, within the limits. */
    void zoom(double factor, double focus) {
        if (!zoomable || Double.isNaN(shownMax) || factor <= 0) {
            return;
        }
        double length = (shownMax - shownMin) / factor;
        double longest = Double.isNaN(maxViewLength) ? boundMax - boundMin : maxViewLength;
        length = Math.min(length, longest);
        if (!Double.isNaN(minViewLength)) {
            length = Math.max(length, minViewLength);
        }
        double min = focus - (focus - shownMin) * length / (shownMax - shownMin);
        min = Math.max(boundMin, Math.min(min, boundMax - length));
        setViewValues(min + length, min);
    }

    double getShownLength() {
        return shownMax - shownMin;
    }

    static double max(double a, double b) {
        return Double.isNaN(a) ? b : Double.isNaN(b) ? a : Math.max(a, b);
    }

    static double min(double a, double b) {
        return Double.isNaN(a) ? b : Double.isNaN(b) ? a : Math.min(a, b);
    }
}
