// Stand-in for the StockChart library's axis: one side of an area, with its range, size, label
// count and label provider.
package org.stockchart.core;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.stockchart.core.provider.ILabelFormatProvider;

import java.util.Locale;
import java.util.Map;

public class Axis {
    private final Side side;
    private final Map<Side, AxisRange> globalRanges;
    private final AxisRange axisRange = new AxisRange();
    private final Appearance appearance = new Appearance();
    private boolean visible;
    private float size;
    private int linesCount = 5;
    private ILabelFormatProvider labelFormatProvider;

    Axis(Side side, Map<Side, AxisRange> globalRanges) {
        this.side = side;
        this.globalRanges = globalRanges;
        float density = Resources.getSystem().getDisplayMetrics().density;
        // The top axis starts hidden; the others show their labels until the app hides them.
        this.visible = side != Side.TOP;
        this.size = side.isVertical() ? 48 * density : 20 * density;
    }

    public Side getSide() {
        return side;
    }

    /** The chart's global range for this side when one is enabled, else the axis' own. */
    public AxisRange getAxisRange() {
        AxisRange global = globalRanges.get(side);
        return global != null ? global : axisRange;
    }

    public Appearance getAppearance() {
        return appearance;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSize(float size) {
        this.size = size;
    }

    /** The room the axis takes beside the plot: width for left and right, height otherwise. */
    float getSpace() {
        return visible ? size : 0;
    }

    public int getLinesCount() {
        return linesCount;
    }

    public void setLinesCount(int linesCount) {
        this.linesCount = linesCount;
    }

    public void setLabelFormatProvider(ILabelFormatProvider provider) {
        this.labelFormatProvider = provider;
    }

    /** The values where labels and grid lines go, in ascending order, inside max..min. */
    double[] getLineValues(double max, double min) {
        int count = Math.max(0, linesCount);
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            values[i] = min + (max - min) * (i + 1) / (count + 1);
        }
        return values;
    }

    String getLabel(double value) {
        if (labelFormatProvider != null) {
            return labelFormatProvider.getAxisLabel(this, value);
        }
        return String.format(Locale.US, "%.2f", value);
    }

    /** Draws the labels into rect, each at the position that coordinates gives for its value. */
    void draw(Canvas canvas, RectF rect, double[] values, float[] coordinates, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(appearance.getFont().getSize());
        paint.setColor(appearance.getFont().getColor());
        float pad = paint.getTextSize() / 3;
        for (int i = 0; i < values.length; i++) {
            String label = getLabel(values[i]);
            if (label == null || label.isEmpty()) {
                continue;
            }
            float c = coordinates[i];
            if (side.isVertical()) {
                paint.setTextAlign(side == Side.RIGHT ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float x = side == Side.RIGHT ? rect.left + pad : rect.right - pad;
                canvas.drawText(label, x, c - (paint.ascent() + paint.descent()) / 2, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                float y = side == Side.BOTTOM ? rect.top + pad - paint.ascent() : rect.bottom - pad - paint.descent();
                canvas.drawText(label, c, y, paint);
            }
        }
    }

    public enum Side {
        LEFT, RIGHT, TOP, BOTTOM;

        boolean isVertical() {
            return this == LEFT || this == RIGHT;
        }
    }
}
