/*
 * Controls whether the user's touches reach a horizontal scroll view's own handling, using a
 * single flag. Scroll calls made in code are not affected by the flag.
 */
package com.daltatro.etnamobile.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that can ignore the user's touches, so that only code scrolls it.
 */
public class LockableHorizontalScrollView extends HorizontalScrollView {

    private boolean scrollingEnabled = true;

    public LockableHorizontalScrollView(Context context) {
        super(context);
    }

    public LockableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While locked it never intercepts, so touches stay with the child views.
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while locked refuses the gesture, so super never starts a drag or fling.
        return scrollingEnabled && super.onTouchEvent(event);
    }
}
