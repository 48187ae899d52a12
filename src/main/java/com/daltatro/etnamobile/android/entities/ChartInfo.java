package com.daltatro.etnamobile.android.entities;

import java.util.List;

/**
 * The cached bars of one chart. The list is kept and changed in place.
 */
public class ChartInfo {
    private final List<ChartData> dataList;

    public ChartInfo(List<ChartData> dataList) {
        this.dataList = dataList;
    }

    public List<ChartData> getDataList() {
        return dataList;
    }

    public void addNewPoint(ChartData point) {
        dataList.add(point);
    }

    /**
     * Replaces all bars; null leaves the chart empty.
     */
    public void updateAllPoints(List<ChartData> points) {
        dataList.clear();
        if (points != null) {
            dataList.addAll(points);
        }
    }
}
