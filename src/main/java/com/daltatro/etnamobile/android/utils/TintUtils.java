package com.daltatro.etnamobile.android.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.daltatro.etnamobile.android.R;

public class TintUtils {

    /**
     * Update the color of a drawable.
     *
     * @param drawable to update
     * @param color Color to set
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        // Null is returned as is. The tinted wrapped drawable is returned, with the original mutated
        // so the tint does not spread to other users of the same resource.
        if (null != drawable) {
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
            drawable.mutate();
            DrawableCompat.setTint(wrappedDrawable, color);
            return wrappedDrawable;
        }
        return drawable;
    }

    /**
     * Update the color of the share icon which exists in built-in/3rd party menu items.
     *
     * @param shareColor Color to set
     */
    private static void tintShareIconIfPresent(int shareColor, MenuItem item) {
        // Silently does nothing if the action view or either inner view is missing.
        View actionViewWrapper = item.getActionView();
        if (actionViewWrapper != null) {
            View shareView = actionViewWrapper.findViewById(R.id.expand_activities_button);
            if (shareView != null) {
                ImageView shareIcon = (ImageView) shareView.findViewById(R.id.image);
                if (shareIcon != null) {
                    Drawable shareDrawable = shareIcon.getDrawable();
                    Drawable wrappedShareDrawable = DrawableCompat.wrap(shareDrawable);
                    shareDrawable.mutate();
                    DrawableCompat.setTint(wrappedShareDrawable, shareColor);
                    shareIcon.setImageDrawable(wrappedShareDrawable);
                }
            }
        }
    }
}
