package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Time span a chart covers. The code (in days) goes into chart requests.
 */
public enum ChartInterval {
    OneDay(1, R.string.oneDayMobile),
    ThreeDays(3, R.string.threeDaysMobile),
    OneWeek(7, R.string.oneWeekMobile),
    OneMonth(30, R.string.oneMonthMobile),
    ThreeMonths(90, R.string.threeMonthsMobile),
    OneYear(365, R.string.oneYearMobile);

    /**
     * Interval code of a request that gives its own start and end times.
     */
    public static final int CUSTOM = 0;

    private final int code;
    private final int nameResId;

    ChartInterval(int code, int nameResId) {
        this.code = code;
        this.nameResId = nameResId;
    }

    public int getCode() {
        return code;
    }

    public int getNameResId() {
        return nameResId;
    }

    /**
     * Whether a chart over this interval can span more than one date, month or year; chart
     * labels show those parts of the date only then.
     */
    public boolean crossesDate() {
        return code >= 1;
    }

    public boolean crossesMonth() {
        return code >= 30;
    }

    public boolean crossesYear() {
        return code >= 90;
    }

    /**
     * The periods that list this interval, in period order.
     */
    public List<ChartPeriod> getChartPeriods() {
        List<ChartPeriod> periods = new ArrayList<>();
        for (ChartPeriod period : ChartPeriod.values()) {
            if (period.getChartIntervals().contains(this)) {
                periods.add(period);
            }
        }
        return periods;
    }
}
