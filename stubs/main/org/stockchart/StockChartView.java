// Stand-in for the StockChart library's chart view: stacks its areas, draws them, and turns touches
// into moves, zooms and candle details (a tap shows the candle, a long press aims at a price).
package org.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.stockchart.core.Area;
import org.stockchart.core.Axis;
import org.stockchart.core.AxisRange;
import org.stockchart.core.ColorSettings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StockChartView extends View {
    private final List<Area> areas = new ArrayList<>();
    private final Map<Axis.Side, AxisRange> globalRanges = new EnumMap<>(Axis.Side.class);
    private final ColorSettings colorSettings = new ColorSettings();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private Area.CandleDetailsMode detailsMode;
    private float touchX;
    private float touchY;
    private boolean aiming;

    public StockChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touches work until the app turns them off with setClickable(false).
        setClickable(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                showDetails(Area.CandleDetailsMode.OHLCV, e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                aiming = true;
                showDetails(Area.CandleDetailsMode.AIM, e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Area area = areaAt(e2.getY());
                if (area != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    area.scroll(distanceX);
                    invalidate();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Area area = areaAt(detector.getFocusY());
                if (area != null) {
                    area.zoom(detector.getScaleFactor(), detector.getFocusX());
                    invalidate();
                }
                return true;
            }
        });
    }

    public List<Area> getAreas() {
        return areas;
    }

    public Area addArea() {
        Area area = new Area(globalRanges);
        areas.add(area);
        return area;
    }

    public ColorSettings getColorSettings() {
        return colorSettings;
    }

    /** Every area's axis on this side uses this one range from now on. */
    public void enableGlobalAxisRange(Axis.Side side, AxisRange range) {
        globalRanges.put(side, range);
    }

    /** Shifts the view windows by dx values along x and dy along y. */
    public void move(double dx, double dy) {
        Set<AxisRange> moved = new HashSet<>();
        for (Area area : areas) {
            area.move(dx, dy, moved);
        }
    }

    /** Back to the automatic windows, showing all the data. */
    public void resetView() {
        for (AxisRange range : globalRanges.values()) {
            range.resetViewValues();
        }
        for (Area area : areas) {
            area.getLeftAxis().getAxisRange().resetViewValues();
            area.getRightAxis().getAxisRange().resetViewValues();
            area.getTopAxis().getAxisRange().resetViewValues();
            area.getBottomAxis().getAxisRange().resetViewValues();
        }
    }

    public void dismissDetails() {
        detailsMode = null;
        aiming = false;
    }

    private void showDetails(Area.CandleDetailsMode mode, MotionEvent e) {
        detailsMode = mode;
        touchX = e.getX();
        touchY = e.getY();
        invalidate();
    }

    private Area areaAt(float y) {
        if (areas.isEmpty() || getHeight() <= 0) {
            return null;
        }
        int index = (int) (y * areas.size() / getHeight());
        return areas.get(Math.max(0, Math.min(areas.size() - 1, index)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }
        if (aiming && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // After a long press the finger moves the aim instead of the data.
            touchX = event.getX();
            touchY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
            invalidate();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            aiming = false;
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float areaHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / Math.max(1, areas.size());
        Area touched = detailsMode != null ? areaAt(touchY) : null;
        for (int i = 0; i < areas.size(); i++) {
            float top = getPaddingTop() + i * areaHeight;
            RectF bounds = new RectF(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + areaHeight);
            Area area = areas.get(i);
            area.draw(canvas, bounds, area == touched ? detailsMode : null, touchX, touchY);
        }
    }
}
