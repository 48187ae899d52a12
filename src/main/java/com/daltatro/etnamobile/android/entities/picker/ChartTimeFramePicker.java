/*
 * Builds a dialog with two wheels, one for chart period and one for chart interval, and keeps the
 * chosen pair in a ChartTimeFrameContainer. The constructor inflates the layout once and fills
 * both wheels with localized labels, each label mapped back to its enum constant. showPicker
 * preselects the container's current values and attaches listeners that write every wheel
 * selection into the container. After each selection, adjustPickers forces the pair back to a
 * combination the period allows. When the dialog is dismissed, the listener is called only if the
 * pair differs from the one at opening, and the reused view is detached from its dialog parent.
 */
package com.daltatro.etnamobile.android.entities.picker;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aigestudio.wheelpicker.core.AbstractWheelPicker;
import com.aigestudio.wheelpicker.view.WheelStraightPicker;
import com.daltatro.etnamobile.android.ChartTimeFrameContainer;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ChartInterval;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartTimeFramePicker {
    List<String> periods = new ArrayList<>();
    /**
     * Reverse lookup from the label shown on the wheel to its period; if two periods had the same
     * localized label, the later constant would win.
     */
    final Map<String, ChartPeriod> periodStringMap = new HashMap<>();

    List<String> intervals = new ArrayList<>();
    Map<String, ChartInterval> intervalStringMap = new HashMap<>();

    /**
     * Held weakly, so the context can be cleared while this picker is still alive; the get() calls
     * below then return null.
     */
    WeakReference<Context> contextWeakReference;
    WheelStraightPicker periodValue;
    WheelStraightPicker intervalValue;
    View view;

    public ChartTimeFramePicker(Context context) {
        contextWeakReference = new WeakReference<>(context);

        // Inflated only once, with no root, and reused by every showPicker call; that is why
        // dismissal must remove it from its previous parent.
        view = LayoutInflater.from(context).inflate(R.layout.custom_chart_interval, null);

        periodValue = (WheelStraightPicker) view.findViewById(R.id.periodValue);
        intervalValue = (WheelStraightPicker) view.findViewById(R.id.intervalValue);

        for (int i = 0; i <  ChartPeriod.values().length ; i++) {
            ChartPeriod chartPeriod = ChartPeriod.values()[i];
            // Constants whose name resource id is zero or negative are left out of both the wheel
            // and the map, so they can never be selected.
            if (chartPeriod.getNameResId() > 0) {
                String localizedString = context.getString(chartPeriod.getNameResId());
                periods.add(localizedString);
                periodStringMap.put(localizedString, chartPeriod);
            }
        }

        // Wheel positions line up with list indexes, which is what selectPeriod relies on when it
        // calls indexOf.
        periodValue.setData(periods);

        for (int i = 0; i <  ChartInterval.values().length ; i++) {
            ChartInterval chartInterval = ChartInterval.values()[i];
            if (chartInterval.getNameResId() > 0) {
                String localizedString = context.getString(chartInterval.getNameResId());
                intervals.add(localizedString);
                // Filled the same way as periods, so intervals without a positive name resource id
                // are not offered.
                intervalStringMap.put(localizedString, chartInterval);
            }
        }

        intervalValue.setData(intervals);
    }

    private void selectPeriod(ChartPeriod curr) {
        Logger.printToLog("selectPeriod: " + curr);
        // Starts at 0 on purpose: if the lookup throws (for example, the context was cleared), the
        // catch leaves 0 and the wheel jumps to the first period; indexOf itself gives -1 for a
        // label not on the wheel, and that case is only logged.
        int currentPeriodIndex = 0;
        try {
            currentPeriodIndex = periods.indexOf(contextWeakReference.get().getString(curr.getNameResId()));
        } catch (Exception ignored) {}
        if (currentPeriodIndex >= 0) {
            periodValue.setItemIndex(currentPeriodIndex);
            periodValue.invalidate();
            Logger.printToLog("selectPeriod: (" + currentPeriodIndex +") " + curr);
        } else Logger.printToLog("currentPeriodIndex < 0");
    }

    private void selectInterval(ChartInterval curr) {
        Logger.printToLog("selectInterval: " + curr);
       // Same fallback as selectPeriod: an exception leaves index 0, while a label missing from
       // the list gives -1 and leaves the wheel where it is.
       int currentIntervalIndex = 0;
        try {
            currentIntervalIndex = intervals.indexOf(contextWeakReference.get().getString(curr.getNameResId()));
        } catch (Exception ignored) {}
        if (currentIntervalIndex >= 0) {
            intervalValue.setItemIndex(currentIntervalIndex);
            intervalValue.invalidate();
            Logger.printToLog("selectInterval: (" + currentIntervalIndex +") " + curr);
        } else Logger.printToLog("currentIntervalIndex < 0");
    }

    public void showPicker(final ChartTimeFrameContainer timeFrameContainer, final ChangeListener timeFrameChangeListener
    ) {
        // Snapshot taken before any wheel changes, so the dismiss listener can tell whether the
        // user ended on a different pair.
        final ChartPeriod prevPeriod = timeFrameContainer.getChartPeriod();
        final ChartInterval prevInterval = timeFrameContainer.getChartInterval();

        // The wheels show the container's values before listeners are replaced, because the same
        // wheels keep their positions from a previous showing.
        selectPeriod(prevPeriod);
        selectInterval(prevInterval);

        periodValue.setOnWheelChangeListener(new AbstractWheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolling(float deltaX, float deltaY) {}

            @Override
            public void onWheelScrollStateChanged(int state) {}

            @Override
            public void onWheelSelected(int index, String label) {
                // The label is mapped back through periodStringMap; adjustPickers is then told the
                // period moved, so it is the interval that gets corrected.
                timeFrameContainer.setChartPeriod(periodStringMap.get(label));
                adjustPickers(true, timeFrameContainer);
            }
        });
        intervalValue.setOnWheelChangeListener(new AbstractWheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolling(float deltaX, float deltaY) {}

            @Override
            public void onWheelScrollStateChanged(int state) {}

            @Override
            public void onWheelSelected(int index, String label) {
                // Passing false tells adjustPickers that the interval moved, so it is the period
                // that gets corrected.
                timeFrameContainer.setChartInterval(intervalStringMap.get(label));
                adjustPickers(false, timeFrameContainer);
            }
        });

        View contentDialogView = view;
        AlertDialog dialog = AlertBuilder
                .createAlertFromViewWithoutButtons(
                        contextWeakReference.get(),
                        null,
                        contentDialogView
                );
        // Compares against the snapshot, so changing a value and then changing it back before
        // closing fires no callback. Removing the view from its parent afterwards lets the single
        // inflated view be added to the next dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!timeFrameContainer.getChartPeriod().equals(prevPeriod) || !timeFrameContainer.getChartInterval().equals(prevInterval)) {
                    timeFrameChangeListener.onTimeFrameChanged(timeFrameContainer);
                }
                ((ViewGroup) view.getParent()).removeView(view);
            }
        });
        dialog.show();
    }

    /**
     * If the current interval is not in the period's allowed list, the side the user did not touch
     * is reset to the first allowed value and its wheel is moved. For example, if a newly picked
     * period allows only [A, B] and the current interval is C, the interval becomes A.
     */
    private void adjustPickers(boolean periodChanged, ChartTimeFrameContainer timeFrameContainer) {
        Logger.printToLog("adjustPickers: " + timeFrameContainer);
       ChartPeriod curPeriod = timeFrameContainer.getChartPeriod();
       ChartInterval curInterval = timeFrameContainer.getChartInterval();
        if (!curPeriod.getChartIntervals().contains(curInterval)) {
            if (periodChanged) {
                ChartInterval firstAllowedInterval = curPeriod.getChartIntervals().get(0);
                timeFrameContainer.setChartInterval(firstAllowedInterval);
                selectInterval(firstAllowedInterval);
            } else {
                ChartPeriod firstAllowedPeriod = curInterval.getChartPeriods().get(0);
                timeFrameContainer.setChartPeriod(firstAllowedPeriod);
                selectPeriod(firstAllowedPeriod);
            }
        }
    }

    /**
     * Called once per dismissal, and only when the period or the interval differs from its value
     * at opening.
     */
    public interface ChangeListener {
        void onTimeFrameChanged(ChartTimeFrameContainer timeFrameContainer);
    }
}
