// Stand-in for the StockChart library's grid painter: draws grid lines, and names the provider that
// labels a value line (such as the position line).
package org.stockchart.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class GridPainter {
    /** Vertical lines at the given x positions, or horizontal ones at the given y positions. */
    public static void paintGrid(Canvas canvas, RectF plot, float[] positions, boolean vertical, Paint paint) {
        for (float p : positions) {
            if (vertical) {
                canvas.drawLine(p, plot.top, p, plot.bottom, paint);
            } else {
                canvas.drawLine(plot.left, p, plot.right, p, paint);
            }
        }
    }

    public interface IGridLabelsProvider {
        String getLabel(double value);
    }
}
