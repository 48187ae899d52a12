/*
 * Masks a bitmap into a rounded rectangle. The shape is drawn first, and the image is then drawn
 * through it with SRC_IN.
 */
package com.daltatro.etnamobile.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {

    /**
     * Corner radius as a share of the shorter side.
     */
    private static final float CORNER_RATIO = 0.1f;

    /**
     * A copy of the bitmap with rounded corners.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // For example, a 200x100 bitmap gives a radius of 100 * 0.1 = 10 pixels.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) * CORNER_RATIO;
        // The opaque rounded rect is the mask, so pixels outside it stay transparent in the
        // ARGB_8888 output.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the destination is already drawn, so this must
        // come after the mask is drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
