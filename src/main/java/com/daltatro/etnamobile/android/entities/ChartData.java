package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * One chart bar (candle). Time is in epoch milliseconds. A streamed candle also carries its
 * subscription Key and whether the bar is Completed.
 */
public class ChartData implements Serializable {
    public String Key;
    private Double Open;
    private Double High;
    private Double Low;
    private Double Close;
    private Double Volume;
    private Long Time;
    private boolean Completed;

    public Double getOpen() {
        return Open;
    }

    public Double getHigh() {
        return High;
    }

    public Double getLow() {
        return Low;
    }

    public Double getClose() {
        return Close;
    }

    public Double getVolume() {
        return Volume;
    }

    public Long getTime() {
        return Time;
    }

    public boolean isCompleted() {
        return Completed;
    }
}
