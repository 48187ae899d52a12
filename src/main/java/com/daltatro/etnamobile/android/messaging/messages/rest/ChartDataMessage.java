/*
 * REST request that sends a ChartDataRequest by POST to get-chart-data. Its response type is
 * VIEW_CHART, a name that differs from the path.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.ChartDataRequest;

public class ChartDataMessage extends BaseRestMessage {

    private static final String URL = "get-chart-data";

    public ChartDataMessage(ChartDataRequest data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.VIEW_CHART;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
