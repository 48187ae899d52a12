/*
 * Adds start and end times to a chart request. The parent constructor first takes the id and
 * symbol from the security, so a null security throws there. The bounds are then stored as boxed
 * Longs and may be null.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Security;

/**
 * A chart request bounded by start and end, in milliseconds.
 */
public class ChartDataRequestExt extends ChartDataRequest {
    private Long start;
    private Long end;

    public ChartDataRequestExt(String ticket, Security security, Integer period, Integer interval, Long start, Long end) {
        super(ticket, security, period, interval);
        this.start = start;
        this.end = end;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }
}
