package com.daltatro.etnamobile.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;

/**
 * Builds the popovers that show a longer text under the view that was tapped.
 */
public class PopupBuilder {

    private static final int POPOVER_COLOR = Color.DKGRAY;

    /**
     * A popover below the anchor, its pointer aimed at the anchor, holding the text; a tap outside
     * closes it.
     */
    public static PopoverWindow buildDetailsPopover(Context context, String text, View anchor) {
        int triangleSize = context.getResources().getDimensionPixelSize(R.dimen.popoverTriangleHeight);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.popoverSidePadding);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, 0, padding, 0);

        // PopoverWindow shows and places the pointer once the popover is laid out.
        View triangle = new View(context);
        triangle.setId(R.id.popupHeaderTriangleTop);
        triangle.setBackgroundColor(POPOVER_COLOR);
        triangle.setVisibility(View.INVISIBLE);
        content.addView(triangle, new LinearLayout.LayoutParams(triangleSize, triangleSize));

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(POPOVER_COLOR);
        textView.setPadding(padding, padding, padding, padding);
        content.addView(textView);

        PopoverWindow popover = new PopoverWindow((ViewGroup) anchor.getRootView(), content,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, anchor, true);
        popover.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popover.setOutsideTouchable(true);
        return popover;
    }
}
