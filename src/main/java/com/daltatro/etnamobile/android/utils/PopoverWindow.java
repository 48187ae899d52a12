/*
 * A PopupWindow that draws a small triangle pointing at the view it is shown against, either above
 * or below it. Both show methods first shift the window vertically by an amount derived from the
 * triangle height, then call setTrianglePosition. After the next layout pass, setTrianglePosition
 * shows the triangle and slides it horizontally under the anchor's centre. The below flag is
 * shared by all steps: it picks the top or bottom triangle view in the content layout and the
 * direction of every offset.
 */
package com.daltatro.etnamobile.android.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.daltatro.etnamobile.android.R;

import org.jetbrains.annotations.NotNull;

public class PopoverWindow extends PopupWindow {

    private ViewGroup rootView;
    /**
     * True places the popover under its anchor with the top triangle; false places it above with
     * the bottom triangle.
     */
    private boolean below;
    private View viewToBelow;
    /**
     * Cached so the one-shot layout listener can reach the content view.
     */
    private View popoverView;
    private ShowMode showMode;

    public enum ShowMode {SHOW_ABOVE_ANCHOR, SHOW_BELOW_ANCHOR, SHOW_CENTERED}


    public PopoverWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        // Without a root view or a view to sit by, a drop-down hangs below its anchor.
        this.below = true;
    }


    /**
     * rootView and viewToBelow are needed when below is false, because the drop-down offset then
     * measures against both.
     */
    public PopoverWindow(ViewGroup rootView, View contentView, int width, int height, boolean focusable,
                         View viewToBelow, boolean below) {
        super(contentView, width, height, focusable);
        this.viewToBelow = viewToBelow;
        this.below = below;
        this.rootView = rootView;
    }

    @Override
    public void showAtLocation(@NotNull View parent, int gravity, int x, int y) {
        // The extra y value comes from getDeltaYforLocation and is 0 unless a viewToBelow was
        // given.
        super.showAtLocation(parent, gravity, x, y + getDeltaYforLocation());
        setTrianglePosition(parent);
    }

    @Override
    public void showAsDropDown(@NotNull View anchor, int xoff, int yoff) {
        // The vertical offset is added to the caller's yoff before the window is placed. The
        // triangle is then positioned against the same anchor.
        super.showAsDropDown(anchor, xoff, yoff + getDeltaYforDropDown());
        setTrianglePosition(anchor);
    }

    /**
     * Returns viewToBelow's bottom edge (when below) or top edge (otherwise), pulled toward the
     * popover by 0.515 of the triangle height. For example, a bottom edge of 400 and a triangle 20
     * px tall give 400 - 10 = 390.
     */
    private int getDeltaYforLocation() {
        if (viewToBelow != null) {
            Rect rect = new Rect();
            viewToBelow.getGlobalVisibleRect(rect);
            Integer yPositionOfView = below ? rect.bottom : rect.top;
            Integer triangleHeight = getContentView().getContext().getResources().getDimensionPixelSize(R.dimen.popoverTriangleHeight);

            if (below) {
                double deltaHeight = 0.515 * triangleHeight;
                return yPositionOfView - (int) deltaHeight;
            } else {
                double deltaHeight = 0.515 * triangleHeight;
                return yPositionOfView + (int) deltaHeight;
            }

        }
        return 0;
    }

    /**
     * When below, the offset is minus 0.515 of the triangle height, so 20 px gives -10. When
     * above, it is +10 minus the content height and viewToBelow's height: content 300 and view 48
     * give 10 - 348 = -338. This lifts the window over the anchor.
     */
    private int getDeltaYforDropDown() {
        Integer triangleHeight = getContentView().getContext().getResources().getDimensionPixelSize(R.dimen.popoverTriangleHeight);
        double deltaHeight = 0.515 * triangleHeight;
        int yOffset = (int) deltaHeight * (below ? -1 : 1);
        if (!below) {
            // The content is measured up front because it is not laid out yet. Its width is capped
            // at the root width less the side padding on both sides, and its height is left free.
            getContentView().measure(View.MeasureSpec.makeMeasureSpec(rootView.getMeasuredWidth() - (int) (rootView.getContext().getResources().getDimension(R.dimen.popoverSidePadding) * 2), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            yOffset -= (getContentView().getMeasuredHeight() + viewToBelow.getMeasuredHeight());
        }
        return yOffset;
    }

    /**
     * Registers a listener that runs once, after the popover is laid out, since screen positions
     * are unknown before that. Nothing happens if the anchor is null or the observer is no longer
     * alive.
     */
    private void setTrianglePosition(View mainAnchorView) {
        popoverView = getContentView();
        final ViewTreeObserver viewTreeObserver = popoverView.getViewTreeObserver();
        if (mainAnchorView != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so later layouts do not move the triangle
                    // again. Before Jelly Bean only the older removal method exists.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        //noinspection deprecation
                        popoverView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        popoverView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    View triangle = popoverView.findViewById(below ? R.id.popupHeaderTriangleTop : R.id.popupHeaderTriangleBottom);
                    triangle.setVisibility(View.VISIBLE);
                    //Get coordinates of main anchor view
                    Rect mainAnchorRect = new Rect();
                    mainAnchorView.getGlobalVisibleRect(mainAnchorRect);

                    //Get coordinates of triangle
                    Rect triangleRect = new Rect();
                    triangle.getGlobalVisibleRect(triangleRect);

                    //Get coordinates of popover
                    int[] popoverLocation = new int[2];
                    popoverView.getLocationOnScreen(popoverLocation);

                    Integer triangleHalfPadding = popoverView.getContext().getResources().getDimensionPixelSize(R.dimen.popoverSidePadding);
                    Integer triangleHalfWidth = triangleRect.width() / 2;

                    //Calculate placement of triangle
                    LinearLayout.LayoutParams triangleCoord = new LinearLayout.LayoutParams(triangleRect.width(), triangleRect.width());
                    // The anchor's horizontal centre on screen: an anchor spanning 100..200 gives
                    // 150.
                    Integer xPositionOfCenterMainAnchor = mainAnchorRect.right - (mainAnchorRect.right - mainAnchorRect.left) / 2;
                    // Converts that centre into a margin inside the popover so the triangle's
                    // middle lines up with it. With a popover at x 20, side padding 16 and a 24 px
                    // triangle, the result is 150 - 20 - 16 - 12 = 102.
                    int leftMargin = xPositionOfCenterMainAnchor - popoverLocation[0] - triangleHalfPadding - triangleHalfWidth;

                    int popoverWidth=popoverView.getMeasuredWidth();
                    int radiousCorner= getContentView().getResources().getDimensionPixelSize(R.dimen.popoverTrianglePadding)+
                            getContentView().getResources().getDimensionPixelSize(R.dimen.buttonCornerRadius);
                    // The largest margin that keeps the triangle clear of the right corner. A 300
                    // px popover with a 24 px triangle and a corner allowance of 12 gives 300 - 24
                    // - 12 = 264.
                    int rightMargin=(popoverWidth-(triangleHalfWidth*2))- radiousCorner;

                    // The margin is clamped to the range from the corner allowance to rightMargin,
                    // so the triangle never sits over a rounded corner even when the anchor lies
                    // outside the popover.
                    if (leftMargin < radiousCorner) {
                        triangleCoord.leftMargin = radiousCorner;
                    } else if (leftMargin > rightMargin) {
                        triangleCoord.leftMargin = rightMargin;
                    } else {
                        triangleCoord.leftMargin = leftMargin;
                    }
                    triangle.setLayoutParams(triangleCoord);
                }
            });
        }
    }

}
