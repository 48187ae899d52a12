/*
 * Requests chart data for a security, either by a period and interval pair or by an explicit start
 * and stop time range. It can also request a day chart for a watchlist entry.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ChartInterval;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;

public interface ChartDataManager extends BaseData {

    void request(Security security, ChartPeriod chartPeriod, ChartInterval chartInterval);

    void request(Security security, Integer startDayTime, Integer stopDayTime);

    void requestDayChart(WatchListSecurity watchListSecurity);

}
