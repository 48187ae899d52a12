// Stand-in for the WheelPicker library's base wheel: holds the data list and the selected index,
// turns vertical drags and taps into a selection and reports it to the listener.
package com.aigestudio.wheelpicker.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheelPicker extends View {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    protected List<String> data = new ArrayList<>();
    protected int itemIndex;
    /** Drag distance in pixels not yet turned into whole items; drawing shifts the rows by it. */
    protected float scrollOffset;
    private float downY;
    private float lastY;
    private OnWheelChangeListener listener;

    public AbstractWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract float getItemHeight();

    public void setData(List<String> data) {
        this.data = new ArrayList<>(data);
        itemIndex = Math.max(0, Math.min(itemIndex, this.data.size() - 1));
        invalidate();
    }

    /** Selects without calling the listener, which hears only the user's choices. */
    public void setItemIndex(int index) {
        itemIndex = Math.max(0, Math.min(index, data.size() - 1));
        scrollOffset = 0;
        invalidate();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                if (listener != null) {
                    listener.onWheelScrolling(event.getY() - downY, scrollOffset);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int shift;
                if (Math.abs(event.getY() - downY) < getItemHeight() / 4) {
                    // A tap selects the row under the finger.
                    shift = Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
                } else {
                    // Dragging down brings earlier items to the middle.
                    shift = -Math.round(scrollOffset / getItemHeight());
                }
                scrollOffset = 0;
                itemIndex = Math.max(0, Math.min(itemIndex + shift, data.size() - 1));
                invalidate();
                if (listener != null) {
                    listener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
                    listener.onWheelSelected(itemIndex, data.get(itemIndex));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnWheelChangeListener {
        void onWheelScrolling(float deltaX, float deltaY);

        void onWheelSelected(int index, String data);

        void onWheelScrollStateChanged(int state);
    }
}
