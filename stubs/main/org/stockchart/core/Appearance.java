// Stand-in for the StockChart library's appearance: outline, fills and font of a chart element.
package org.stockchart.core;

import android.content.res.Resources;
import android.graphics.Color;

/**
 * Holds changeable outline, fill and font settings with device-scaled defaults; setAllColors gives
 * the outline, both fills and the font one colour.
 */
public class Appearance {
    private int outlineColor = Color.GRAY;
    private float outlineWidth = Resources.getSystem().getDisplayMetrics().density;
    private int primaryFillColor = 0x40808080;
    private int secondaryFillColor = 0x40808080;
    private final Font font = new Font();

    public int getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(int color) {
        this.outlineColor = color;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(float width) {
        this.outlineWidth = width;
    }

    public int getPrimaryFillColor() {
        return primaryFillColor;
    }

    public void setPrimaryFillColor(int color) {
        this.primaryFillColor = color;
    }

    public void setSecondaryFillColor(int color) {
        this.secondaryFillColor = color;
    }

    public void setAllColors(int color) {
        outlineColor = color;
        primaryFillColor = color;
        secondaryFillColor = color;
        font.color = color;
    }

    public Font getFont() {
        return font;
    }

    public static class Font {
        private float size = 12 * Resources.getSystem().getDisplayMetrics().scaledDensity;
        private int color = Color.GRAY;

        public float getSize() {
            return size;
        }

        public void setSize(float size) {
            this.size = size;
        }

        public int getColor() {
            return color;
        }
    }
}
