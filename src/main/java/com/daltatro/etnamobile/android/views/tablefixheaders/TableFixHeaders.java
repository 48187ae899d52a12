/*
 * Lays out a grid from a BaseTableAdapter and scrolls it by its own offsetX and offsetY fields
 * rather than by the View scroll position. Every scroll, layout and data change ends in
 * layoutCells, which finds the rows and columns now on screen, recycles the cells that left, keeps
 * the cells still shown and binds the new ones through obtain. The cells, keys and viewTypes maps
 * stay in step: each shown view is in all three, and recycle removes it from all three before
 * pushing it onto its type's scrap deque. Drags become scrollBy calls, flings run through the
 * OverScroller in computeScroll, taps become row clicks, and drawChild clips each cell to its own
 * region.
 */
package com.daltatro.etnamobile.android.views.tablefixheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.daltatro.etnamobile.android.views.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Table whose header row and first column stay in place while the other cells scroll both ways.
 * Only the cells on screen exist; cells that scroll away are kept by view type and handed back to
 * the adapter as convertView.
 */
public class TableFixHeaders extends ViewGroup {

    private BaseTableAdapter adapter;
    /**
     * On a full change every cell is sent to scrap, so the next layout binds each visible cell
     * again. A per-row change rebinds only those cells in place, without a layout pass.
     */
    private final BaseTableAdapter.TableObserver observer = new BaseTableAdapter.TableObserver() {
        @Override
        public void onChanged() {
            recycleAll();
            requestLayout();
            invalidate();
        }

        @Override
        public void onItemChanged(int row, Collection<Integer> columns) {
            // rebind ignores columns whose cell is not on screen.
            for (Integer column : columns) {
                rebind(row, column);
            }
        }
    };

    /**
     * Scroll position of the scrolling part in pixels, from 0 up to getMaxScrollX and
     * getMaxScrollY; layoutCells clamps them again on each pass.
     */
    private int offsetX;
    private int offsetY;

    // Shown cells by position key, and the position key and view type of each shown cell.
    private final Map<Long, View> cells = new HashMap<>();
    /**
     * Identity maps are keyed by the view object itself, so views that override equals or hashCode
     * still each get their own entry.
     */
    private final Map<View, Long> keys = new IdentityHashMap<>();
    private final Map<View, Integer> viewTypes = new IdentityHashMap<>();
    /**
     * Scrapped views, one deque per view type; the most recently scrapped view is handed out
     * first.
     */
    private final SparseArray<ArrayDeque<View>> recycled = new SparseArray<>();

    private RowClickListener rowClickListener;
    private ScrollListener scrollListener;

    private final OverScroller scroller;
    /**
     * Obtained on the first touch event and released in endTouch.
     */
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Becomes true once the finger moves beyond touchSlop from the down point, or at a down that
     * stops a running fling.
     */
    private boolean dragging;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public BaseTableAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(observer);
        }

        // Existing views were bound by the previous adapter, so they are dropped rather than
        // recycled, and scrolling starts again at the top-left.
        removeAllViewsInLayout();
        cells.clear();
        keys.clear();
        viewTypes.clear();
        recycled.clear();
        offsetX = 0;
        offsetY = 0;
        requestLayout();
        invalidate();
    }

    public void setRowClickListener(RowClickListener rowClickListener) {
        this.rowClickListener = rowClickListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (adapter != null) {
            // The natural size is the fixed column plus every column, and the header plus every
            // row; resolveSize then applies the parent's limits. For example, 100 + 3×80 = 340
            // wide under AT_MOST 300 gives 300.
            width = adapter.getWidth(-1) + sumWidths();
            height = adapter.getHeight(-1) + sumHeights();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the current size, so a resize that lowers the maximum scroll has its offsets
        // clamped inside layoutCells.
        layoutCells();
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Relative scrolls go through scrollTo so that clamping and the listener apply.
        scrollTo(offsetX + dx, offsetY + dy);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (adapter == null) {
            return;
        }
        // For example, with a maximum of 240, x = 300 becomes 240 and x = -5 becomes 0. The
        // listener receives only the distance actually moved after clamping.
        int newX = clamp(x, getMaxScrollX());
        int newY = clamp(y, getMaxScrollY());
        int dx = newX - offsetX;
        int dy = newY - offsetY;
        // If clamping leaves the position unchanged, the relayout and the listener call are both
        // skipped.
        if (dx == 0 && dy == 0) {
            return;
        }
        offsetX = newX;
        offsetY = newY;
        layoutCells();
        invalidate();
        if (scrollListener != null) {
            scrollListener.onScrollBy(dx, dy);
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A negative direction means back toward 0, which is possible while the offset is above 0;
        // any other direction checks against the maximum.
        return adapter != null && (direction < 0 ? offsetX > 0 : offsetX < getMaxScrollX());
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return adapter != null && (direction < 0 ? offsetY > 0 : offsetY < getMaxScrollY());
    }

    @Override
    public void computeScroll() {
        // Each animation frame moves to the scroller's position and requests another frame until
        // the fling ends. scrollTo cuts off any overshoot.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                // A down that stops a running fling is treated as a drag straight away, so the
                // gesture is taken from the cells. isFinished is read before forceFinished for
                // this reason.
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isBeyondSlop(event)) {
                    dragging = true;
                    // Stops parent scroll views or pagers from taking over the gesture once the
                    // table owns it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Until this returns true, the cells receive the events; after it does, the rest of the
        // gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isBeyondSlop(event)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Content moves against the finger: a move 10 pixels to the left gives dx =
                    // +10, which scrolls right. lastX and lastY advance only while dragging, so
                    // slop movement is not scrolled.
                    scrollBy(Math.round(lastX - event.getX()), Math.round(lastY - event.getY()));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity is in pixels per second, capped at maximumVelocity. A fling starts
                    // if either axis exceeds the minimum; it is negated so content follows the
                    // finger and bounded to 0..max so it stops at the edges.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity();
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity) {
                        scroller.fling(offsetX, offsetY, -velocityX, -velocityY, 0, getMaxScrollX(), 0, getMaxScrollY());
                        postInvalidateOnAnimation();
                    }
                } else {
                    // A release without a drag counts as a tap. Only y is used, because the result
                    // is a row.
                    onTap(event.getY());
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        // The table always consumes the event so that it keeps receiving the gesture after the
        // down.
        return true;
    }

    private void endTouch() {
        // Also runs on cancel, so no drag state or tracker carries over to the next gesture.
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean isBeyondSlop(MotionEvent event) {
        return Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
    }

    private void onTap(float y) {
        if (adapter == null || rowClickListener == null) {
            return;
        }
        // Taps on the header row are ignored. Row tops start below the header, shifted up by
        // offsetY. For example, with header 40, offsetY 30 and rows 50 high, row 0 spans 10..60,
        // so y = 70 falls in row 1 (60..110).
        int top = adapter.getHeight(-1);
        if (y < top) {
            return;
        }
        top -= offsetY;
        for (int row = 0; row < adapter.getRowCount(); row++) {
            int bottom = top + adapter.getHeight(row);
            if (y >= top && y < bottom) {
                rowClickListener.onRowClick(row);
                return;
            }
            top = bottom;
        }
    }

    /**
     * Keeps the cells on screen in place, binds the ones that came into view and recycles the ones
     * that left it.
     */
    private void layoutCells() {
        if (adapter == null) {
            return;
        }
        // Clamped again because the size or data may have changed since the offsets were last set.
        offsetX = clamp(offsetX, getMaxScrollX());
        offsetY = clamp(offsetY, getMaxScrollY());

        int width = getWidth();
        int height = getHeight();
        int fixedWidth = adapter.getWidth(-1);
        int headerHeight = adapter.getHeight(-1);

        // Each list begins with the fixed entry (-1), followed by the scrolling entries on screen,
        // with edges in this view's coordinates.
        ArrayList<int[]> columns = visible(true, fixedWidth, offsetX, width);
        ArrayList<int[]> rows = visible(false, headerHeight, offsetY, height);

        // Cells that left the screen are recycled first, so the ones coming in can reuse them.
        Map<Long, View> shown = new HashMap<>();
        // Moves every still-visible cell from cells into shown, storing null where no view is
        // bound yet, so whatever remains in cells has left the screen.
        for (int[] row : rows) {
            for (int[] column : columns) {
                long key = key(row[0], column[0]);
                shown.put(key, cells.remove(key));
            }
        }
        // Iterates over a copy because recycle removes entries from cells.
        for (View view : new ArrayList<>(cells.values())) {
            recycle(view);
        }

        for (int[] row : rows) {
            for (int[] column : columns) {
                long key = key(row[0], column[0]);
                View view = shown.get(key);
                if (view == null) {
                    view = obtain(row[0], column[0]);
                }
                cells.put(key, view);
                // Every visible cell, old or new, is measured and laid out again on each pass at
                // its column and row edges.
                place(view, column[1], row[1], column[2], row[2]);
            }
        }
    }

    private View obtain(int row, int column) {
        int viewType = adapter.getItemViewType(row, column);
        ArrayDeque<View> scrap = recycled.get(viewType);
        // Offers the most recently scrapped view of the cell's type as convertView. If the adapter
        // returns a different view, that scrap view goes back onto its deque.
        View convertView = scrap != null ? scrap.poll() : null;
        View view = adapter.getView(row, column, convertView, this);
        if (view != convertView && convertView != null) {
            scrap.push(convertView);
        }
        LayoutParams params = view.getLayoutParams();
        // Adding the view without requesting a layout keeps calls from inside layout or scroll
        // from triggering another layout pass.
        addViewInLayout(view, -1, params != null ? params : generateDefaultLayoutParams(), true);
        // Records the key and type so that recycle, rebind and drawChild can find the cell later.
        keys.put(view, key(row, column));
        viewTypes.put(view, viewType);
        return view;
    }

    private void place(View view, int left, int top, int right, int bottom) {
        // Measures the view exactly to its cell's size, whatever its own layout params ask for.
        view.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        view.layout(left, top, right, bottom);
    }

    private void recycle(View view) {
        removeViewInLayout(view);
        // Clears the view from all three maps so that they stay in step.
        cells.remove(keys.remove(view));
        Integer viewType = viewTypes.remove(view);
        ArrayDeque<View> scrap = recycled.get(viewType);
        if (scrap == null) {
            scrap = new ArrayDeque<>();
            recycled.put(viewType, scrap);
        }
        scrap.push(view);
    }

    private void recycleAll() {
        for (View view : new ArrayList<>(cells.values())) {
            recycle(view);
        }
    }

    private void rebind(int row, int column) {
        View view = cells.get(key(row, column));
        if (view == null) {
            return;
        }
        // Rebinds with the shown view as convertView. If the adapter returns a different view, the
        // old one is recycled and the new one takes over its bounds and map entries. Otherwise the
        // view is measured again at the same bounds so changed content is resized.
        View bound = adapter.getView(row, column, view, this);
        if (bound != view) {
            int left = view.getLeft();
            int top = view.getTop();
            int right = view.getRight();
            int bottom = view.getBottom();
            recycle(view);
            LayoutParams params = bound.getLayoutParams();
            addViewInLayout(bound, -1, params != null ? params : generateDefaultLayoutParams(), true);
            keys.put(bound, key(row, column));
            viewTypes.put(bound, adapter.getItemViewType(row, column));
            cells.put(key(row, column), bound);
            view = bound;
            place(view, left, top, right, bottom);
        } else {
            place(view, view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        view.invalidate();
    }

    /**
     * Clips each cell to its area (corner, header row, fixed column or scrolling part), so scrolled
     * cells never draw over the header row or the fixed column.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        Long key = keys.get(child);
        if (key == null || adapter == null) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // The upper half of the key holds row + 1 and the lower half column + 1, so 0 means index
        // -1. For example, key(-1, 2) = 3 is a header cell that is not fixed, so it is clipped to
        // x from fixedWidth to the width and y from 0 to headerHeight.
        boolean header = (key >> 32) == 0;
        boolean fixed = (key & 0xffffffffL) == 0;
        int fixedWidth = adapter.getWidth(-1);
        int headerHeight = adapter.getHeight(-1);

        canvas.save();
        canvas.clipRect(fixed ? 0 : fixedWidth, header ? 0 : headerHeight,
                fixed ? fixedWidth : getWidth(), header ? headerHeight : getHeight());
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }

    private int sumWidths() {
        int sum = 0;
        for (int column = 0; column < adapter.getColumnCount(); column++) {
            sum += adapter.getWidth(column);
        }
        return sum;
    }

    private int sumHeights() {
        int sum = 0;
        for (int row = 0; row < adapter.getRowCount(); row++) {
            sum += adapter.getHeight(row);
        }
        return sum;
    }

    private int getMaxScrollX() {
        // Total content width minus view width, never below 0. For example, 340 of content in a
        // 300-wide view gives 40.
        return Math.max(0, adapter.getWidth(-1) + sumWidths() - getWidth());
    }

    private int getMaxScrollY() {
        return Math.max(0, adapter.getHeight(-1) + sumHeights() - getHeight());
    }

    /**
     * The fixed header or column (index -1) and the scrolling rows or columns now on screen, each as
     * {index, start edge, end edge}.
     */
    private ArrayList<int[]> visible(boolean columns, int fixed, int offset, int end) {
        // For example, with fixed 100, offset 50, column widths 80 and view width 300, columns 0
        // to 3 span 50..130, 130..210, 210..290 and 290..370, and the loop stops once start
        // reaches 300.
        ArrayList<int[]> visible = new ArrayList<>();
        visible.add(new int[]{-1, 0, fixed});
        int start = fixed - offset;
        int count = columns ? adapter.getColumnCount() : adapter.getRowCount();
        for (int i = 0; i < count && start < end; i++) {
            int stop = start + (columns ? adapter.getWidth(i) : adapter.getHeight(i));
            // A column that ends at or before the fixed edge lies entirely under the fixed part,
            // so it is skipped.
            if (stop > fixed) {
                visible.add(new int[]{i, start, stop});
            }
            start = stop;
        }
        return visible;
    }

    private static int clamp(int value, int max) {
        // The maximum from getMaxScrollX or getMaxScrollY is never negative, so the range 0..max
        // is never empty.
        return Math.max(0, Math.min(value, max));
    }

    private static long key(int row, int column) {
        // Shifting each index by one turns -1 into 0, so the fixed parts get distinct non-negative
        // halves. column + 1 is never negative for indexes ≥ -1, so OR-ing it cannot reach the row
        // half; for example, key(0, -1) = 1 << 32.
        return ((long) (row + 1) << 32) | (column + 1);
    }

    public interface RowClickListener {
        void onRowClick(int row);
    }

    public interface ScrollListener {
        void onScrollBy(int dx, int dy);
    }
}
