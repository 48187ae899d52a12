// Stand-in for the StockChart library's position line: a labelled price line on the right axis.
package org.stockchart.core;

import org.stockchart.utils.GridPainter;

public class PositionLine {
    final double value;
    final int color;
    final float textSize;
    final float thickness;
    final GridPainter.IGridLabelsProvider labelsProvider;

    public PositionLine(double value, int color, float textSize, float thickness,
                        GridPainter.IGridLabelsProvider labelsProvider) {
        this.value = value;
        this.color = color;
        this.textSize = textSize;
        this.thickness = thickness;
        this.labelsProvider = labelsProvider;
    }
}
