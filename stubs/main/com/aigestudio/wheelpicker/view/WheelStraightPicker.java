// Stand-in for the WheelPicker library's straight wheel: draws the items as a vertical list with
// the selected one in the middle, marked by two lines.
package com.aigestudio.wheelpicker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.core.AbstractWheelPicker;

public class WheelStraightPicker extends AbstractWheelPicker {
    /**
     * The wheel always shows five rows of 18sp text here, whatever the layout sets. The library's
     * wheel reads its item count, text size and colours from its XML attributes.
     */
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor;
    private final int otherColor;

    public WheelStraightPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        // Text colours follow the theme, so the wheel reads on light and dark dialogs alike.
        TypedArray colors = context.obtainStyledAttributes(
                new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
        selectedColor = colors.getColor(0, Color.BLACK);
        otherColor = colors.getColor(1, Color.GRAY);
        colors.recycle();
    }

    @Override
    protected float getItemHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String item : data) {
            widest = Math.max(widest, paint.measureText(item));
        }
        setMeasuredDimension(
                resolveSize((int) widest + getPaddingLeft() + getPaddingRight() + (int) getItemHeight(), widthMeasureSpec),
                resolveSize((int) (getItemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float textShift = -(paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + (i - itemIndex) * itemHeight + scrollOffset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            boolean selected = i == itemIndex && Math.abs(scrollOffset) < itemHeight / 2;
            paint.setColor(selected ? selectedColor : otherColor);
            canvas.drawText(data.get(i), centerX, y + textShift, paint);
        }
        paint.setColor(otherColor);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
    }
}
