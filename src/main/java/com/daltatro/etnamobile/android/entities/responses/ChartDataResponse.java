/*
 * Response whose result is a list of ChartData entries for a chart.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.ChartData;
import java.util.List;

public class ChartDataResponse extends Response<List<ChartData>> {
}
