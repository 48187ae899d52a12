/*
 * Keeps the end drawable of an auto-complete field in step with two states: a loading flag set
 * from outside and whether the field holds text. The constructor, setLoading and every text change
 * all go through updateEndDrawable, which prefers the loading mark, then the clear button, then
 * nothing. The touch handler reads the same state to decide whether a release at the end of the
 * field clears it or is passed on to the normal field handling.
 */
package com.daltatro.etnamobile.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.daltatro.etnamobile.android.R;

/**
 * Auto-complete field with a clear button at its end while it holds text, and a loading mark
 * there instead while a search runs.
 */
public class EditTextWithClearOption extends AppCompatAutoCompleteTextView {

    private Drawable clearDrawable;
    private Drawable loadingDrawable;
    private boolean loading;

    public EditTextWithClearOption(Context context) {
        this(context, null);
    }

    public EditTextWithClearOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = ContextCompat.getDrawable(context, R.drawable.action_cancel);
        loadingDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_popup_sync);
        // Sets the starting end drawable once both drawables have been loaded.
        updateEndDrawable();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        updateEndDrawable();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Re-chooses the end drawable on every edit, so the clear button appears with the first
        // character and disappears when the field empties.
        updateEndDrawable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap on the clear button empties the field.
        if (event.getAction() == MotionEvent.ACTION_UP && !loading && clearDrawable != null && length() > 0
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            // The hit area runs from the inner right edge back by the icon's intrinsic width. For
            // example, with width 400, right padding 16 and a 48-pixel icon, a release at x ≥ 336
            // clears the field. Clearing triggers onTextChanged, which then removes the button.
            // Only releases count, and only when the field is not loading and not empty.
            getText().clear();
            // Consuming the release keeps it from also reaching the normal field handling.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateEndDrawable() {
        // Loading takes priority over text, so the mark shows even in an empty field while a
        // search runs.
        Drawable end = loading ? loadingDrawable : (length() > 0 ? clearDrawable : null);
        // The chosen drawable is sized by its own dimensions, and the other three sides are left
        // empty.
        setCompoundDrawablesWithIntrinsicBounds(null, null, end, null);
    }
}
