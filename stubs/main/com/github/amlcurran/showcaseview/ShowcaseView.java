// Stand-in for the ShowcaseView tutorial overlay: dims the window, rings the target and shows the
// title and text beside it; a touch hides it and the listener hears of each step.
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class ShowcaseView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Target target;
    private String title = "";
    private String text = "";
    private boolean hideOnTouch;
    private OnShowcaseEventListener listener;

    private ShowcaseView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Removes the overlay; with notify the listener hears the hide, as on a touch. */
    public void hide(boolean notify) {
        if (notify && listener != null) {
            listener.onShowcaseViewHide(this);
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (notify && listener != null) {
            listener.onShowcaseViewDidHide(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The overlay takes every touch, so the screen below waits until the hint is gone.
        if (hideOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide(true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xB0000000);
        float density = getResources().getDisplayMetrics().density;
        int width = getWidth();
        int textWidth = Math.max(1, width - (int) (32 * density));
        Point point = target != null ? target.getPoint() : null;
        int[] offset = new int[2];
        getLocationInWindow(offset);
        float textTop = getHeight() / 3f;
        if (point != null) {
            float x = point.x - offset[0];
            float y = point.y - offset[1];
            float radius = 40 * density;
            boolean oval = target instanceof ViewTarget && ((ViewTarget) target).getType() == ShowcaseViewType.OVAL;
            float halfWidth = oval ? radius * 2 : radius;
            canvas.drawOval(new RectF(x - halfWidth, y - radius, x + halfWidth, y + radius), ringPaint);
            // The text goes into the larger half of the screen, away from the ring.
            textTop = y < getHeight() / 2f ? y + radius * 1.5f : getHeight() / 6f;
        }
        StaticLayout layout = new StaticLayout(title + "\n\n" + text, textPaint, textWidth,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        canvas.translate((width - textWidth) / 2f, textTop);
        layout.draw(canvas);
        canvas.restore();
    }

    public static class Builder {
        private final Activity activity;
        private final ShowcaseView view;

        /** The flag is taken for the callers' form; this overlay has one look. */
        public Builder(Activity activity, boolean newStyle) {
            this.activity = activity;
            this.view = new ShowcaseView(activity);
        }

        public Builder setTarget(Target target) {
            view.target = target;
            return this;
        }

        public Builder setStyle(int styleId) {
            // The style may set the hint's text size and colour (attributes in ascending id order).
            TypedArray a = activity.obtainStyledAttributes(styleId,
                    new int[]{android.R.attr.textSize, android.R.attr.textColor});
            view.textPaint.setTextSize(a.getDimension(0, view.textPaint.getTextSize()));
            view.textPaint.setColor(a.getColor(1, Color.WHITE));
            a.recycle();
            return this;
        }

        public Builder setContentTitle(int titleId) {
            view.title = activity.getString(titleId);
            return this;
        }

        public Builder setContentText(int textId) {
            view.text = activity.getString(textId);
            return this;
        }

        public Builder hideOnTouchOutside() {
            view.hideOnTouch = true;
            return this;
        }

        public Builder setShowcaseEventListener(OnShowcaseEventListener listener) {
            view.listener = listener;
            return this;
        }

        public ShowcaseView build() {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (view.listener != null) {
                view.listener.onShowcaseViewShow(view);
            }
            return view;
        }
    }
}
