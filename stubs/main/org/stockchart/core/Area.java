// Stand-in for the StockChart library's area: one plot with four axes, its series, value lines and
// position lines; it draws them, the touched candle's details, and calls the app's providers and
// listeners.
package org.stockchart.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.stockchart.points.StockPoint;
import org.stockchart.series.AbstractSeries;
import org.stockchart.series.BarSeries;
import org.stockchart.series.StockSeries;
import org.stockchart.utils.GridPainter;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Each draw shrinks bounds by the space of the visible axes to get the plot, takes the x window
 * from the bottom axis over indices -0.5..count-0.5, and fits the left and right y ranges to the
 * points in that index window and to the value lines. It then paints the grid, the series and
 * lines clipped to the plot, the position lines (only when the right side has a range), the labels
 * of visible axes, and the touched candle's details. The plot and ranges stored by a draw feed
 * scroll, zoom and the coordinate helpers, so scroll and zoom do nothing before a draw has set an
 * x range. The details listener hears on every draw, getting null when the draw stops early or no
 * details are shown.
 */
public class Area {
    private final Map<Axis.Side, Axis> axes = new EnumMap<>(Axis.Side.class);
    private final List<AbstractSeries<?>> series = new ArrayList<>();
    private final List<Line> lines = new ArrayList<>();
    private final List<PositionLine> positionLines = new ArrayList<>();
    private boolean verticalGridVisible = true;
    private boolean horizontalGridVisible = true;
    private Axis.Side horizontalGridAxisSide = Axis.Side.BOTTOM;
    private Axis.Side verticalGridAxisSide = Axis.Side.RIGHT;
    private CandleLabelProvider candleInfoLabelProvider;
    private CandleLabelProvider priceLabelProvider;
    private CandleDrawDetailsListener candleDrawDetailsListener;
    private DrawPositionListener drawPositionListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Set by each draw: the plot rectangle and the shown {max, min} of x and of each vertical side.
    private final RectF plot = new RectF();
    private double[] xRange;
    private final Map<Axis.Side, double[]> yRanges = new EnumMap<>(Axis.Side.class);

    /** Called by the chart; its global ranges replace the axes' own on their sides. */
    public Area(Map<Axis.Side, AxisRange> globalRanges) {
        for (Axis.Side side : Axis.Side.values()) {
            axes.put(side, new Axis(side, globalRanges));
        }
    }

    public Axis getLeftAxis() {
        return axes.get(Axis.Side.LEFT);
    }

    public Axis getRightAxis() {
        return axes.get(Axis.Side.RIGHT);
    }

    public Axis getTopAxis() {
        return axes.get(Axis.Side.TOP);
    }

    public Axis getBottomAxis() {
        return axes.get(Axis.Side.BOTTOM);
    }

    public List<AbstractSeries<?>> getSeries() {
        return series;
    }

    public void addSeries(AbstractSeries<?> s) {
        series.add(s);
    }

    public List<Line> getLines() {
        return lines;
    }

    public List<PositionLine> getPositionLines() {
        return positionLines;
    }

    public void setVerticalGridVisible(boolean visible) {
        this.verticalGridVisible = visible;
    }

    public void setHorizontalGridVisible(boolean visible) {
        this.horizontalGridVisible = visible;
    }

    /** The horizontal axis whose label values place the vertical grid lines. */
    public void setHorizontalGridAxisSide(Axis.Side side) {
        this.horizontalGridAxisSide = side;
    }

    /** The vertical axis whose label values place the horizontal grid lines. */
    public void setVerticalGridAxis(Axis.Side side) {
        this.verticalGridAxisSide = side;
    }

    public void setCandleInfoLabelProvider(CandleLabelProvider provider) {
        this.candleInfoLabelProvider = provider;
    }

    public void setPriceLabelProvider(CandleLabelProvider provider) {
        this.priceLabelProvider = provider;
    }

    public void setCandleDrawDetailsListener(CandleDrawDetailsListener listener) {
        this.candleDrawDetailsListener = listener;
    }

    public void setDrawPositionListener(DrawPositionListener listener) {
        this.drawPositionListener = listener;
    }

    /** A drag of dx pixels moves the bottom axis' window the other way, as if pulling the data. */
    public void scroll(float dx) {
        if (xRange != null && plot.width() > 0) {
            AxisRange range = getBottomAxis().getAxisRange();
            range.pan(dx * range.getShownLength() / plot.width());
        }
    }

    public void zoom(float factor, float focusX) {
        if (xRange != null && plot.width() > 0) {
            getBottomAxis().getAxisRange().zoom(factor, xValue(focusX));
        }
    }

    /** Shifts the windows by dx along x and dy along y; done keeps a shared range from moving twice. */
    public void move(double dx, double dy, Set<AxisRange> done) {
        for (Axis axis : axes.values()) {
            AxisRange range = axis.getAxisRange();
            if (axis.getSide() != Axis.Side.TOP && done.add(range)) {
                range.move(axis.getSide() == Axis.Side.BOTTOM ? dx : dy);
            }
        }
    }

    /**
     * Draws the area into bounds. mode is the candle details the user asked for at the touch point,
     * or null; the details listener hears of them, or of null, on every draw.
     */
    public void draw(Canvas canvas, RectF bounds, CandleDetailsMode mode, float touchX, float touchY) {
        plot.set(bounds.left + getLeftAxis().getSpace(), bounds.top + getTopAxis().getSpace(),
                bounds.right - getRightAxis().getSpace(), bounds.bottom - getBottomAxis().getSpace());
        int count = 0;
        for (AbstractSeries<?> s : series) {
            count = Math.max(count, s.getPointCount());
        }
        yRanges.clear();
        xRange = getBottomAxis().getAxisRange().compute(count > 0 ? count - 0.5 : Double.NaN, count > 0 ? -0.5 : Double.NaN);
        if (xRange == null || xRange[0] <= xRange[1] || plot.width() <= 0 || plot.height() <= 0) {
            xRange = null;
            notifyDetails(null);
            return;
        }
        int first = Math.max(0, (int) Math.ceil(xRange[1] - 0.5));
        int last = Math.min(count - 1, (int) Math.floor(xRange[0] + 0.5));
        computeYRange(Axis.Side.LEFT, first, last);
        computeYRange(Axis.Side.RIGHT, first, last);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0x40808080);
        if (verticalGridVisible) {
            Axis axis = axes.get(horizontalGridAxisSide);
            GridPainter.paintGrid(canvas, plot, positions(axis, axis.getLineValues(xRange[0], xRange[1])), true, paint);
        }
        double[] gridRange = yRanges.get(verticalGridAxisSide);
        if (horizontalGridVisible && gridRange != null) {
            Axis axis = axes.get(verticalGridAxisSide);
            GridPainter.paintGrid(canvas, plot, positions(axis, axis.getLineValues(gridRange[0], gridRange[1])), false, paint);
        }

        canvas.save();
        canvas.clipRect(plot);
        for (AbstractSeries<?> s : series) {
            if (yRanges.get(s.getYAxisSide()) != null) {
                drawSeries(canvas, s, Math.max(0, first - 1), Math.min(s.getPointCount() - 1, last + 1));
            }
        }
        for (Line line : lines) {
            if (yRanges.get(line.getAxisSide()) != null) {
                float y = y(line.getAxisSide(), line.getValue());
                setStroke(line.getAppearance().getOutlineColor(), line.getAppearance().getOutlineWidth());
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
        }
        canvas.restore();

        if (yRanges.get(Axis.Side.RIGHT) != null) {
            for (PositionLine position : positionLines) {
                drawPositionLine(canvas, position, bounds);
            }
        }
        for (Axis axis : axes.values()) {
            double[] range = axis.getSide().isVertical() ? yRanges.get(axis.getSide()) : xRange;
            if (axis.isVisible() && range != null) {
                double[] values = axis.getLineValues(range[0], range[1]);
                axis.draw(canvas, axisRect(axis.getSide(), bounds), values, positions(axis, values), paint);
            }
        }
        drawDetails(canvas, bounds, mode, touchX, touchY);
    }

    private void computeYRange(Axis.Side side, int first, int last) {
        double max = Double.NaN;
        double min = Double.NaN;
        boolean bars = false;
        boolean others = false;
        for (AbstractSeries<?> s : series) {
            if (s.getYAxisSide() == side) {
                bars |= s instanceof BarSeries;
                others |= !(s instanceof BarSeries);
                for (int i = first; i <= Math.min(last, s.getPointCount() - 1); i++) {
                    double[] maxMin = s.getPointAt(i).getMaxMin();
                    max = AxisRange.max(max, maxMin[0]);
                    min = AxisRange.min(min, maxMin[1]);
                }
            }
        }
        for (Line line : lines) {
            if (line.getAxisSide() == side) {
                max = AxisRange.max(max, line.getValue());
                min = AxisRange.min(min, line.getValue());
            }
        }
        // A margin keeps the extremes off the edges; a flat range gets a small height.
        double margin = max > min ? (max - min) * 0.05 : Math.max(Math.abs(max) * 0.01, 0.01);
        if (bars && !others && max > min) {
            // An axis with bars alone (volume) keeps them in the lowest quarter, under the prices.
            max = min + (max - min) * 4;
        }
        double[] range = axes.get(side).getAxisRange().compute(max + margin, min - margin);
        if (range != null && range[0] > range[1]) {
            yRanges.put(side, range);
        }
    }

    private void drawSeries(Canvas canvas, AbstractSeries<?> s, int from, int to) {
        Axis.Side side = s.getYAxisSide();
        float half = (float) (plot.width() / (xRange[0] - xRange[1]) * 0.35);
        if (s instanceof BarSeries) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(s.getAppearance().getPrimaryFillColor());
            for (int i = from; i <= to; i++) {
                double[] maxMin = s.getPointAt(i).getMaxMin();
                canvas.drawRect(x(i) - half, y(side, maxMin[0]), x(i) + half, y(side, maxMin[1]), paint);
            }
            return;
        }
        if (!(s instanceof StockSeries)) {
            return;
        }
        StockSeries stock = (StockSeries) s;
        ColorSettings colors = stock.getColorSettings();
        float width = stock.getAppearance().getOutlineWidth();
        for (int i = from; i <= to; i++) {
            StockPoint p = stock.getPointAt(i);
            float x = x(i);
            setStroke(p.getClose() >= p.getOpen() ? colors.getOhlcRiseColor() : colors.getOhlcFallColor(), width);
            switch (stock.getViewType()) {
                case CANDLESTICK:
                    canvas.drawLine(x, y(side, p.getHigh()), x, y(side, p.getLow()), paint);
                    float top = y(side, Math.max(p.getOpen(), p.getClose()));
                    float bottom = Math.max(top + 1, y(side, Math.min(p.getOpen(), p.getClose())));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x - half, top, x + half, bottom, paint);
                    break;
                case BAR:
                    canvas.drawLine(x, y(side, p.getHigh()), x, y(side, p.getLow()), paint);
                    canvas.drawLine(x - half, y(side, p.getOpen()), x, y(side, p.getOpen()), paint);
                    canvas.drawLine(x, y(side, p.getClose()), x + half, y(side, p.getClose()), paint);
                    break;
                case LINE:
                    if (i > from) {
                        setStroke(colors.getLineColor(), width);
                        StockPoint previous = stock.getPointAt(i - 1);
                        canvas.drawLine(x(i - 1), y(side, previous.getClose()), x, y(side, p.getClose()), paint);
                    }
                    break;
            }
        }
    }

    private void drawPositionLine(Canvas canvas, PositionLine position, RectF bounds) {
        float y = y(Axis.Side.RIGHT, position.value);
        setStroke(position.color, position.thickness);
        canvas.drawLine(plot.left, y, plot.right, y, paint);
        String label = position.labelsProvider != null
                ? position.labelsProvider.getLabel(position.value)
                : String.format(Locale.US, "%.2f", position.value);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(position.textSize);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(label, plot.right - position.thickness, y - position.thickness * 2, paint);
        if (drawPositionListener != null) {
            drawPositionListener.onDrawPosition(position.value, y);
        }
    }

    private void drawDetails(Canvas canvas, RectF bounds, CandleDetailsMode mode, float touchX, float touchY) {
        StockSeries stock = null;
        for (AbstractSeries<?> s : series) {
            if (stock == null && s instanceof StockSeries && s.getPointCount() > 0) {
                stock = (StockSeries) s;
            }
        }
        if (mode == null || stock == null || yRanges.get(stock.getYAxisSide()) == null) {
            notifyDetails(null);
            return;
        }
        Axis.Side side = stock.getYAxisSide();
        int index = (int) Math.max(0, Math.min(stock.getPointCount() - 1, Math.round(xValue(touchX))));
        StockPoint point = stock.getPointAt(index);
        float x = x(index);
        float y;
        double value;
        if (mode == CandleDetailsMode.AIM) {
            y = Math.max(plot.top, Math.min(plot.bottom, touchY));
            value = yValue(side, y);
        } else {
            value = point.getClose();
            y = y(side, value);
        }
        drawMarker(canvas, candleInfoLabelProvider, point, value, x, axisRect(Axis.Side.BOTTOM, bounds), true);
        if (mode == CandleDetailsMode.AIM) {
            drawMarker(canvas, priceLabelProvider, point, value, y, axisRect(Axis.Side.RIGHT, bounds), false);
        }
        notifyDetails(new DrawCandleDetails(x, y, mode, value, point, index));
    }

    /** A cross-hair line at position, and the provider's label in the axis rectangle beside it. */
    private void drawMarker(Canvas canvas, CandleLabelProvider provider, StockPoint point, double value,
                            float position, RectF axisRect, boolean vertical) {
        Appearance appearance = provider != null ? provider.defineAppearance() : new Appearance();
        setStroke(appearance.getOutlineColor(), appearance.getOutlineWidth());
        if (vertical) {
            canvas.drawLine(position, plot.top, position, plot.bottom, paint);
        } else {
            canvas.drawLine(plot.left, position, plot.right, position, paint);
        }
        String label = provider != null ? provider.getLabel(point, value) : null;
        if (label == null || axisRect.width() <= 0 || axisRect.height() <= 0) {
            return;
        }
        paint.setTextSize((vertical ? getBottomAxis() : getRightAxis()).getAppearance().getFont().getSize());
        paint.setTextAlign(Paint.Align.CENTER);
        float halfWidth = paint.measureText(label) / 2 + paint.getTextSize() / 3;
        float halfHeight = paint.getTextSize() * 0.7f;
        float cx = vertical ? position : axisRect.centerX();
        float cy = vertical ? axisRect.centerY() : position;
        RectF box = new RectF(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(appearance.getPrimaryFillColor());
        canvas.drawRect(box, paint);
        setStroke(appearance.getOutlineColor(), appearance.getOutlineWidth());
        canvas.drawRect(box, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(label, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }

    private void notifyDetails(DrawCandleDetails details) {
        if (candleDrawDetailsListener != null) {
            candleDrawDetailsListener.onDrawCandleDetails(this, details);
        }
    }

    private RectF axisRect(Axis.Side side, RectF bounds) {
        switch (side) {
            case LEFT:
                return new RectF(bounds.left, plot.top, plot.left, plot.bottom);
            case RIGHT:
                return new RectF(plot.right, plot.top, bounds.right, plot.bottom);
            case TOP:
                return new RectF(plot.left, bounds.top, plot.right, plot.top);
            default:
                return new RectF(plot.left, plot.bottom, plot.right, bounds.bottom);
        }
    }

    private float[] positions(Axis axis, double[] values) {
        float[] positions = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            positions[i] = axis.getSide().isVertical() ? y(axis.getSide(), values[i]) : x(values[i]);
        }
        return positions;
    }

    private void setStroke(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    private float x(double value) {
        return (float) (plot.left + (value - xRange[1]) / (xRange[0] - xRange[1]) * plot.width());
    }

    private double xValue(float x) {
        return xRange[1] + (x - plot.left) / plot.width() * (xRange[0] - xRange[1]);
    }

    private float y(Axis.Side side, double value) {
        double[] range = yRanges.get(side);
        return (float) (plot.bottom - (value - range[1]) / (range[0] - range[1]) * plot.height());
    }

    private double yValue(Axis.Side side, float y) {
        double[] range = yRanges.get(side);
        return range[1] + (plot.bottom - y) / plot.height() * (range[0] - range[1]);
    }

    public enum CandleDetailsMode {
        OHLCV,
        AIM
    }

    public interface CandleDrawDetailsListener {
        /** details is null when no candle details are shown. */
        void onDrawCandleDetails(Area area, DrawCandleDetails details);
    }

    public interface DrawPositionListener {
        void onDrawPosition(double value, float y);
    }

    public abstract static class CandleLabelProvider {
        public abstract String getLabel(StockPoint point, double value);

        public abstract Appearance defineAppearance();
    }

    /** The touched candle: its centre x, the marked y and value (close, or the aimed price). */
    public static class DrawCandleDetails {
        private final float x;
        private final float y;
        private final CandleDetailsMode candleDetailsMode;
        private final double value;
        private final StockPoint point;
        private final int index;

        DrawCandleDetails(float x, float y, CandleDetailsMode mode, double value, StockPoint point, int index) {
            this.x = x;
            this.y = y;
            this.candleDetailsMode = mode;
            this.value = value;
            this.point = point;
            this.index = index;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public CandleDetailsMode getCandleDetailsMode() {
            return candleDetailsMode;
        }

        public double getValue() {
            return value;
        }

        public StockPoint getPoint() {
            return point;
        }

        public int getIndex() {
            return index;
        }
    }
}
