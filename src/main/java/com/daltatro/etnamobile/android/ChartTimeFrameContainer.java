/*
 * Holds a serializable chart period and interval pair that can be changed in place, either both
 * together through update or one at a time through the setters.
 */
package com.daltatro.etnamobile.android;

import com.daltatro.etnamobile.android.entities.enums.ChartInterval;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;

import java.io.Serializable;

/**
 * The chart's current time frame: the candle period and the shown interval. Kept in the user
 * defaults.
 */
public class ChartTimeFrameContainer implements Serializable {

    private ChartPeriod chartPeriod;
    private ChartInterval chartInterval;

    public ChartTimeFrameContainer(ChartPeriod chartPeriod, ChartInterval chartInterval) {
        update(chartPeriod, chartInterval);
    }

    /**
     * Replaces both values in one step, and the constructor uses it too. Neither argument is
     * checked, so a null is stored as given.
     */
    public void update(ChartPeriod chartPeriod, ChartInterval chartInterval) {
        this.chartPeriod = chartPeriod;
        this.chartInterval = chartInterval;
    }

    public ChartPeriod getChartPeriod() {
        return chartPeriod;
    }

    public void setChartPeriod(ChartPeriod chartPeriod) {
        this.chartPeriod = chartPeriod;
    }

    public ChartInterval getChartInterval() {
        return chartInterval;
    }

    public void setChartInterval(ChartInterval chartInterval) {
        this.chartInterval = chartInterval;
    }

    @Override
    public String toString() {
        // A null part prints as "null", so a container with no interval prints as
        // "ChartTimeFrameContainer{<period>, null}".
        return "ChartTimeFrameContainer{" + chartPeriod + ", " + chartInterval + '}';
    }
}
