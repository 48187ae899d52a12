/*
 * Reserves a strip of listDividerHeight pixels below each row of a RecyclerView and paints the
 * theme's listDivider drawable into it. Both fields are protected so that a subclass can reuse the
 * same drawable and size on another edge.
 */
package com.daltatro.etnamobile.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltatro.etnamobile.android.R;

/**
 * Draws the theme's list divider as a line under each row of a vertical list.
 */
public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {

    protected final Drawable divider;
    protected final int size;

    public HorizontalItemDecoration(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        // This is null if the theme defines no divider; onDraw then draws nothing, but the gaps
        // are still reserved.
        divider = attributes.getDrawable(0);
        attributes.recycle();
        size = context.getResources().getDimensionPixelSize(R.dimen.listDividerHeight);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is added only below the row, which moves the next row down by size pixels.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The divider spans the list's inner width rather than the row's, and fills exactly
            // the gap reserved below the row.
            divider.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size);
            divider.draw(canvas);
        }
    }
}
