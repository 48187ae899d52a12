/*
 * View helpers: margin updates that keep any side passed as null, a one-shot callback after the
 * next layout pass, height-based expand and collapse animations, an alpha fade, and a lookup that
 * resolves a theme attribute to a colour. All animations take their length from the
 * animationDuration integer resource.
 */
package com.daltatro.etnamobile.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.daltatro.etnamobile.android.R;

public class StyleUtil {
    /**
     * Each null argument keeps that side's current margin, so setMargins(v, null, 8, null, null)
     * changes only the top. Views whose layout params carry no margins are left untouched.
     */
    public static void setMargins(View view, Integer left, Integer top, Integer right, Integer bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginParams.setMargins(choose(left, marginParams.leftMargin), choose(top, marginParams.topMargin),
                    choose(right, marginParams.rightMargin), choose(bottom, marginParams.bottomMargin));
            view.requestLayout();
        }
    }

    private static int choose(Integer value, int defaultValue){
        return value != null ? value: defaultValue;
    }

    /**
     * Calls the listener once, after the next global layout, when the view's size has been set. If
     * the observer is already dead, the listener is never called.
     */
    public static void waitUntilMeasured(final View view, final ViewMeasureListener viewMeasureListener) {
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The view's current observer is fetched again, because the one captured at
                    // registration may no longer be alive when the callback runs.
                    ViewTreeObserver observer = view.getViewTreeObserver();
                    observer.removeOnGlobalLayoutListener(this);

                    int vWidth = view.getWidth();
                    int vHeight = view.getHeight();

                    viewMeasureListener.onViewMeasured(view);
                }
            });
        }
    }

    /**
     * Shrinks the layout height linearly from the current measured height and hides the view with
     * GONE at the end. For example, 200 px at a quarter of the way gives 150.
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(view.getContext().getResources().getInteger(R.integer.animationDuration));
        view.startAnimation(animation);
    }

    private static void expand(final View view) {
        // The view is measured at the parent's exact width with free height to find its natural
        // height before it is shown, so the parent must already have a width.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // Starting at 1 px before making the view visible stops it from appearing at full height
        // before the first animation frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Halfway through, a 120 px target gives 60. At the end the height becomes
                // WRAP_CONTENT, so later content changes can still resize the view.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(view.getContext().getResources().getInteger(R.integer.animationDuration));
        view.startAnimation(animation);
    }

    public static void expandCollapseView(View view, boolean makeVisible) {
        if (view == null)
            return;
        if (makeVisible) {
            expand(view);
        } else {
            collapse(view);
        }
    }

    /**
     * Unlike expandCollapseView, showing happens at once with no animation, while hiding still
     * uses the collapse animation.
     */
    public static void showCollapseView(View view, boolean makeVisible) {
        if (view == null)
            return;
        if (makeVisible) {
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setVisibility(View.VISIBLE);
            view.requestLayout();
        } else {
            collapse(view);
        }
    }

    public static void showHideView(View view, boolean makeVisible) {
        if (view == null)
            return;
        // Fades only when the alpha is not already at its target. The visibility is never changed,
        // so a faded-out view still takes up its space in the layout.
        if ((view.getAlpha() < 1 && makeVisible)  || (view.getAlpha() > 0 && !makeVisible)) {
            view.animate().alpha(makeVisible ? 1 : 0).setDuration(view.getContext().getResources().getInteger(R.integer.animationDuration)).start();
        }
    }

    public static int getColorById(Context context, int id) {
        // The id is a theme attribute, resolved against the context's theme. If it does not
        // resolve to a colour, the result is 0. The TypedArray is recycled so it can be reused.
        TypedArray typedArray = context.obtainStyledAttributes(new int[] {id});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    public interface ViewMeasureListener {
        void onViewMeasured(View view);
    }
}
