package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

import java.util.Arrays;
import java.util.List;

/**
 * Bar size of a chart. The period value (in minutes) goes into chart requests; the streamer
 * string ends a candle subscription key and a streamed candle's key. Each period lists the
 * intervals it can be charted over.
 */
public enum ChartPeriod {
    FIVE_MINUTES(5, ":M5", R.string.fiveMinutesMobile, ChartInterval.OneDay, ChartInterval.ThreeDays),
    FIFTEEN_MINUTES(15, ":M15", R.string.fifteenMinutesMobile, ChartInterval.OneDay, ChartInterval.ThreeDays, ChartInterval.OneWeek),
    ONE_HOUR(60, ":H1", R.string.oneHourMobile, ChartInterval.ThreeDays, ChartInterval.OneWeek, ChartInterval.OneMonth),
    ONE_DAY(1440, ":D1", R.string.oneDayMobile, ChartInterval.OneMonth, ChartInterval.ThreeMonths, ChartInterval.OneYear),
    ONE_WEEK(10080, ":W1", R.string.oneWeekMobile, ChartInterval.ThreeMonths, ChartInterval.OneYear);

    private final int periodValue;
    private final String streamerString;
    private final int nameResId;
    private final List<ChartInterval> chartIntervals;

    ChartPeriod(int periodValue, String streamerString, int nameResId, ChartInterval... chartIntervals) {
        this.periodValue = periodValue;
        this.streamerString = streamerString;
        this.nameResId = nameResId;
        this.chartIntervals = Arrays.asList(chartIntervals);
    }

    public int getPeriodValue() {
        return periodValue;
    }

    public String getStreamerString() {
        return streamerString;
    }

    public int getNameResId() {
        return nameResId;
    }

    public List<ChartInterval> getChartIntervals() {
        return chartIntervals;
    }

    /**
     * The period with this value, or null.
     */
    public static ChartPeriod getByPeriodValue(Integer periodValue) {
        for (ChartPeriod period : values()) {
            if (periodValue != null && period.periodValue == periodValue) {
                return period;
            }
        }
        return null;
    }

    /**
     * The period whose streamer string this is, or null.
     */
    public static ChartPeriod getByStreamerString(String streamerString) {
        for (ChartPeriod period : values()) {
            if (period.streamerString.equals(streamerString)) {
                return period;
            }
        }
        return null;
    }
}
