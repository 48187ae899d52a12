/*
 * Caches price charts per security and answers chart requests either from that cache or from the
 * server. Each chart sits in a three-level map keyed by symbol, period value and interval code.
 * Requests without a range use data; requests with a start and end, such as watchlist day charts
 * from startDayMillis to now, use dayCharts. A first request stores an empty ChartInfo and sends a
 * ChartDataMessage, and the VIEW_CHART reply fills it, while repeat requests get the cached points
 * broadcast at once. Completed streamed candles are merged into both maps, and exchange-state
 * changes and a refresh timer clear the day charts.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.entities.ChartData;
import com.daltatro.etnamobile.android.entities.ChartInfo;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ChartInterval;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.ChartDataRequest;
import com.daltatro.etnamobile.android.entities.operations.ChartDataRequestExt;
import com.daltatro.etnamobile.android.entities.operations.SecurityListOperation;
import com.daltatro.etnamobile.android.entities.responses.ChartDataResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.SecurityArrayResponse;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.managers.datamanagers.ChartDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.managers.datamanagers.WatchlistData;
import com.daltatro.etnamobile.android.messaging.messages.rest.ChartDataMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetSecurityByIdMessage;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ChartDataManagerLite implements ChartDataManager {

    /**
     * Both values are in milliseconds. 300000 ms is five minutes, used as the first delay and as
     * the period of the day-chart refresh task.
     */
    private static final int REFRESH_DELAY = 300000;
    private static final int REFRESH_RATE = 300000;

    /**
     * Default period and interval for watchlist day charts. getChartPeriod and getChartInterval
     * choose between these and the futures/FX or custom values.
     */
    private static final int chartPeriod = Constant.WL_CHART_PERIOD;
    private static final int chartPeriodFxFuture = Constant.WL_CHART_PERIOD_FX_FUTURE;
    private static final int chartInterval = Constant.WL_CHART_INTERVAL;
    private static final int chartIntervalCustom = Constant.WL_CHART_INTERVAL_CUSTOM;

    /**
     * Starts as undefined and is set by CURRENT_EXCHANGE_STATE_CHANGED. While it is opened, every
     * day chart uses chartIntervalCustom.
     */
    private ExchangeState currentExchangeState;
    /**
     * Read once from the configurator. When false, exchange-state changes neither start timers nor
     * invalidate day charts.
     */
    private boolean chartsPollingEnabled;

    /**
     * UTC midnight of the day the manager was built, computed once in the constructor. It is the
     * start of every day-chart range.
     */
    private long startDayMillis;

    private Timer refreshTimer;
    private List<TimerTask> refreshTimerTasks;

    private SessionData sessionData;
    private WatchlistData watchlistData;

    /**
     * Maps symbol to period value to interval code to ChartInfo, for requests without a time
     * range. Lookups create missing levels, so reading also grows the maps.
     */
    private Map<String, Map<Integer, Map<Integer, ChartInfo>>> data;
    /**
     * Same layout, used for requests with a start and end. Only this map is synchronized, and
     * invalidateWatchlistCharts also clears it from the timer thread.
     */
    private Map<String, Map<Integer, Map<Integer, ChartInfo>>> dayCharts;

    /**
     * Ids of option parents requested through GetSecurityByIdMessage that have not come back yet.
     * Being a set, each parent is asked for only once while it is pending.
     */
    private Set<Long> pendingCharts;

    public ChartDataManagerLite(SessionData sessionData, WatchlistData watchlistData, ApplicationConfigurator configurator) {
        this.sessionData = sessionData;
        this.watchlistData = watchlistData;

        data = new HashMap<>();
        dayCharts = Collections.synchronizedMap(new HashMap<String, Map<Integer, Map<Integer, ChartInfo>>>());

        Calendar calendar = getCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        startDayMillis = calendar.getTimeInMillis();

        currentExchangeState = ExchangeState.undefined;
        chartsPollingEnabled = configurator.isEnableDayChartPolling();
        pendingCharts = new HashSet<>();
    }

    private Calendar getCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void clearData() {
        cancelTimers();

        data.clear();
        dayCharts.clear();

        pendingCharts.clear();
    }

    @Override
    public void initResources(Context context) {
    }

    @Override
    public void processEvent(Response response) {
        switch (response.getResponseType()) {

            case CANDLE:
                ChartData candle = (ChartData) response.getResult();
                // Only completed candles are merged; a candle still forming is ignored.
                if (!candle.isCompleted()) {
                    return;
                }

                // The key holds the symbol signature before any '|' and the period code after its
                // last ':', as in the examples below.
                String streamedSymbol = getStreamedSymbolName(candle.Key);
                WatchListSecurity security = watchlistData.tryFindSecurityBySignature(streamedSymbol);
                ChartPeriod candlePeriod = getStreamedChartPeriod(candle.Key);

                Integer streamedChartPeriod = candlePeriod.getPeriodValue();
                log("CANDLE: security=" + security + ", streamedChartPeriod=" + streamedChartPeriod);

                // The candle is merged twice: first into dayCharts, chosen by the non-null start
                // and end, then into data. The range values only pick the map and fill the
                // CANDLE_ADDED message.
                notifyCandleAdded(candle, security, streamedChartPeriod, startDayMillis, getCalendar().getTimeInMillis());
                notifyCandleAdded(candle, security, streamedChartPeriod, null, null);
                break;

            case VIEW_CHART:
                ChartDataResponse chartDataResponse = (ChartDataResponse) response;
                ChartDataMessage message = (ChartDataMessage) chartDataResponse.getMessage();
                ChartDataRequest chartData = (ChartDataRequest) message.getData();
                // The security is found again by the id stored in the original request, and a
                // ChartDataRequestExt with its start and end picks dayCharts. Together these lead
                // the reply to the entry requestChart created.
                Security chartSecurity = watchlistData.getSecurityIndex().get(chartData.getSecurityId());
                Integer chartPeriod = chartData.getPeriod();
                Integer chartInterval = chartData.getInterval();
                boolean isExt = chartData instanceof ChartDataRequestExt;
                Long start = isExt ? ((ChartDataRequestExt) chartData).getStart() : null;
                Long end = isExt ? ((ChartDataRequestExt) chartData).getEnd() : null;
                log("VIEW_CHART: security=" + chartSecurity + ", chartPeriod=" + chartPeriod + ", " +
                        "chartInterval=" + chartInterval + ", start=" + start + ", end=" + end);

                ChartInfo chartInfo = getChartInfo(chartSecurity, chartPeriod, chartInterval, start,
                        end);
                // With no placeholder the reply is dropped. That happens when the chart was
                // cleared since the request (clearData, invalidateWatchlistCharts) or the security
                // is missing from the index.
                if (chartInfo != null) {
                    List<ChartData> chartDataList = chartDataResponse.getResult();
                    chartInfo.updateAllPoints(chartDataList);
                }
                break;

            case CURRENT_EXCHANGE_STATE_CHANGED:
                currentExchangeState = (ExchangeState) response.getResult();
                log("CURRENT_EXCHANGE_STATE_CHANGED: currentExchangeState=" + currentExchangeState);
                // The new state changes the interval getChartInterval picks and, when polling is
                // on, starts or stops the refresh timer.
                updateRequestedWatchlistCharts();
                break;

            case GET_SECURITY_BY_ID:
                SecurityArrayResponse securityResponse = (SecurityArrayResponse) response;
                for (WatchListSecurity sec : securityResponse.getResult()) {
                    // remove returns true only for ids still pending, so unrelated or repeated
                    // replies trigger nothing. The day chart is then requested for the returned
                    // security itself.
                    if (pendingCharts.remove(sec.getId())) {
                        requestDayChart(sec);
                        log("GET_SECURITY_BY_ID: parent arrived, requesting pending chart for "
                                + sec.getSymbol());
                    }
                }
                break;
        }
    }

    /**
     * e.g.: BU!GA!X!GBX!20!0!30!0!0!:BP
     * e.g.: BU!GA!X!GBX!20!0!30!0!0!:BP|20150311:12:30:20:30:7.0:7.0:7.0:7.0:7.0
     */
    private String getStreamedSymbolName(String candleKey) {
        // A key with no '|' is returned whole.
        return candleKey.split("\\|")[0];
    }

    /**
     * e.g.: BU!GA!X!GBX!20!0!30!0!0!:BP|20150311:12:30:20:30:7.0:7.0:7.0:7.0:7.0
     */
    private ChartPeriod getStreamedChartPeriod(String candleKey) {
        //extract separator substring
        String[] split = getStreamedSymbolName(candleKey).split(":");
        // This is the text after the last ':' of the part before any '|', with ':' prefixed back on. For
        // "BU!GA!X!GBX!20!0!30!0!0!:BP" it gives ":BP".
        String periodStr = ":" + split[split.length - 1];
        return ChartPeriod.getByStreamerString(periodStr);
    }

    /**
     * @param info  - current chart object
     * @param point - new chart value
     * @return true if the point was updated
     */
    private boolean updateLastPoint(ChartInfo info, ChartData point) {
        // An empty chart has no last point, so the caller appends the candle instead.
        if (info.getDataList().isEmpty()) {
            return false;
        }

        //get last point
        int lastIndex = info.getDataList().size() - 1;
        ChartData prevPoint = info.getDataList().get(lastIndex);
        // A candle with the same time as the last point revises that bar and replaces it. For
        // example, a last point and a candle that share a time give true; a candle one interval
        // later gives false and is appended.
        boolean changed = prevPoint.getTime().equals(point.getTime());

        if (changed) {
            info.getDataList().set(lastIndex, point);
        }

        return changed;
    }

    /**
     * @param info  - current chart object
     * @param point - new chart value
     */
    private void addChartPoint(ChartInfo info, ChartData point) {
        info.addNewPoint(point);
    }

    /**
     * Futures and FX contracts use WL_CHART_PERIOD_FX_FUTURE; every other type, options included,
     * uses WL_CHART_PERIOD.
     */
    private int getChartPeriod(EtnaSecurityType securityType) {
        switch (securityType) {
            case Future:
            case ForeignExchangeContract:
                return chartPeriodFxFuture;
            default:
                return chartPeriod;
        }
    }

    /**
     * With the exchange open, every type gets the custom interval. Otherwise only futures and FX
     * contracts do, and the rest get WL_CHART_INTERVAL.
     */
    private int getChartInterval(EtnaSecurityType securityType) {

        if (ExchangeState.opened.equals(currentExchangeState)) {
            return chartIntervalCustom;
        } else {
            switch (securityType) {
                case Future:
                case ForeignExchangeContract:
                    return chartIntervalCustom;
                default:
                    return chartInterval;
            }
        }
    }

    private void notifyCandleAdded(ChartData candle, Security security, Integer chartPeriod,
                                   Long start, Long end) {
        log("notifyCandleAdded: security=" + security + ", chartPeriod=" + chartPeriod + ", "
                + "start=" + start + ", end=" + end);

        // Candles for symbols not found in the watchlist are skipped.
        if (security == null) {
            return;
        }

        // This lookup creates an empty period map if none exists. For a chart never requested, the
        // loop below then has nothing to do.
        Map<Integer, ChartInfo> mapByPeriod = getMapBySecurityAndChartPeriod(security.getSymbol(),
                chartPeriod, start, end);
        if (mapByPeriod == null) {
            return;
        }

        for (Map.Entry<Integer, ChartInfo> entry : mapByPeriod.entrySet()) {
            Integer chartInterval = entry.getKey();
            ChartInfo chartInfo = entry.getValue();

            // A replaced last point sends no notification. Each appended point broadcasts
            // CANDLE_ADDED with the full point list, once for each interval cached under this
            // period.
            if (!updateLastPoint(chartInfo, candle)) {
                addChartPoint(chartInfo, candle);

                try {
                    ChartDataResponse response = new ChartDataResponse();
                    response.setResponseType(ResponseType.CANDLE_ADDED);
                    // The rebuilt message records which security, period, interval and range the
                    // point list belongs to.
                    response.setMessage(prepareMessage(security, chartPeriod, chartInterval, start,
                            end));
                    response.setResult(chartInfo.getDataList());

                    //- save and notify new point -
                    InternalMessagingManagerImpl.getInstance().notifyListeners(response);
                } catch (NullPointerException e) {
                    // A NullPointerException while building or sending the notification is logged
                    // and that notification is skipped; the point stays added.
                    Logger.printToLog(e);
                }
            }
        }
    }

    private List<ChartData> getChartData(Security security, Integer chartPeriod, Integer
            chartInterval, Long start, Long end) {
        log("getChartData: security=" + security + ", chartPeriod=" + chartPeriod + ", " +
                "chartInterval=" + chartInterval + ", start=" + start + ", end=" + end);

        ChartInfo chartInfo = getChartInfo(security, chartPeriod, chartInterval, start, end);
        if (chartInfo == null) {
            return null;
        }
        return chartInfo.getDataList();
    }

    private ChartInfo getChartInfo(Security security, Integer chartPeriod, Integer chartInterval,
                                   Long start, Long end) {
        log("getChartInfo: security=" + security + ", chartPeriod=" + chartPeriod + ", " +
                "chartInterval=" + chartInterval + ", start=" + start + ", end=" + end);
        // A null security or interval gives null; a null period is handled one level down.
        if (security == null || chartInterval == null) {
            return null;
        }
        Map<Integer, ChartInfo> mapByPeriod = getMapBySecurityAndChartPeriod(security.getSymbol(),
                chartPeriod, start, end);
        if (mapByPeriod == null) {
            return null;
        }
        return mapByPeriod.get(chartInterval);
    }

    private Map<Integer, ChartInfo> getMapBySecurityAndChartPeriod(String security, Integer
            chartPeriod, Long start, Long end) {
        log("getMapBySecurityAndChartPeriod: security=" + security + ", chartPeriod=" + chartPeriod
                + ", start=" + start + ", end=" + end);

        Map<Integer, Map<Integer, ChartInfo>> mapBySecurity = getMapBySecurity(security, start, end);

        if (mapBySecurity == null || chartPeriod == null) {
            return null;
        }

        // Missing levels are created on lookup, so a non-null symbol and period always yield a
        // map.
        if (!mapBySecurity.containsKey(chartPeriod)) {
            mapBySecurity.put(chartPeriod, new HashMap<Integer, ChartInfo>());
        }

        return mapBySecurity.get(chartPeriod);
    }

    private Map<Integer, Map<Integer, ChartInfo>> getMapBySecurity(String security, Long start,
                                                                   Long end) {
        log("getMapBySecurity: security=" + security + ", start=" + start + ", end=" + end);

        if (security == null) {
            return null;
        }

        Map<String, Map<Integer, Map<Integer, ChartInfo>>> map
                = getMap(start, end);
        if (!map.containsKey(security)) {
            map.put(security, new HashMap<Integer, Map<Integer, ChartInfo>>());
        }
        return map.get(security);
    }

    private Map<String, Map<Integer, Map<Integer, ChartInfo>>> getMap(Long start,
                                                                      Long end) {
        log("getMap: start=" + start + ", end=" + end);
        // dayCharts is used only when both bounds are set; a single null bound falls back to data.
        return (start == null || end == null) ? data : dayCharts;
    }

    @Override
    public void request(Security security, ChartPeriod chartPeriod, ChartInterval chartInterval) {
        log("request: security=" + security + ", chartPeriod=" + chartPeriod + ", " +
                "chartInterval=" + chartInterval);
        // Any null argument ends the call with no request and no notification.
        if (security == null || chartPeriod == null || chartInterval == null) {
            return;
        }
        // Enum values are reduced to their period value and interval code, which are the cache
        // keys. Passing no range selects data.
        request(security, chartPeriod.getPeriodValue(), chartInterval.getCode(), null, null);
    }

    @Override
    public void request(Security security, Integer chartPeriod, Integer chartInterval) {
        log("request: security=" + security + ", chartPeriod=" + chartPeriod + ", " +
                "chartInterval=" + chartInterval);
        request(security, chartPeriod, chartInterval, null, null);
    }

    @Override
    public void requestDayChart(WatchListSecurity watchlistSecurity) {
        log("requestDayChart: security=" + watchlistSecurity);

        if (watchlistSecurity == null) {
            return;
        }

        // security is what gets charted, but securityType stays that of the watchlist entry. An
        // option therefore picks period and interval by its own type even when its parent is
        // charted.
        Security security = watchlistSecurity;
        EtnaSecurityType securityType = watchlistSecurity.getSecurityType();

        // options are charted by their parent security, which may need to be requested first
        if (EtnaSecurityType.Option.equals(securityType)) {
            Security optionParent = watchlistData.getSecurityIndex().get(watchlistSecurity
                    .getParentId());
            log("requestDayChart for option, parent = " + optionParent);
            if (optionParent == null) {
                // The first call for a missing parent records its id and sends one
                // GetSecurityByIdMessage; later calls while it is pending just return. The
                // GET_SECURITY_BY_ID handler resumes from there.
                if (pendingCharts.add(watchlistSecurity.getParentId())) {
                    log("requestDayChart: request parent");
                    List<Long> parentIds = Arrays.asList(watchlistSecurity.getParentId());
                    SecurityListOperation operation = new SecurityListOperation(sessionData.getTicket(), parentIds);
                    DataManager.getInstance().sendMessage(new GetSecurityByIdMessage(operation));
                }
                return;
            } else {
                security = optionParent;
            }
        }

        int chartPeriod = getChartPeriod(securityType);
        int chartInterval = getChartInterval(securityType);
        // The range runs from UTC midnight to now, which routes the request through dayCharts and
        // a ChartDataRequestExt.
        request(security, chartPeriod, chartInterval, startDayMillis, getCalendar().getTimeInMillis());
    }

    private void request(Security security, Integer chartPeriod, Integer chartInterval,
                         Long start, Long end) {
        log("request: security=" + security + ", chartPeriod=" + chartPeriod + ", " +
                "chartInterval=" + chartInterval + ", start=" + start + ", end=" + end);

        // When requestChart sent nothing, the cached point list is broadcast as VIEW_CHART. That
        // includes a placeholder whose reply has not arrived yet, whose list is still empty.
        if (!requestChart(security, chartPeriod, chartInterval, start, end)) {
            try {
                //- no need to send request to the server, return cached data if available -
                ChartDataResponse chartDataResponse = new ChartDataResponse();
                chartDataResponse.setResponseType(ResponseType.VIEW_CHART);
                chartDataResponse.setMessage(prepareMessage(security, chartPeriod, chartInterval,
                        start, end));
                List<ChartData> chartData = getChartData(security, chartPeriod, chartInterval, start, end);
                chartDataResponse.setResult(chartData);
                InternalMessagingManagerImpl.getInstance().notifyListeners(chartDataResponse);
            } catch (NullPointerException e) {
                Logger.printToLog(e);
            }
        }
    }

    private boolean requestChart(Security security, Integer chartPeriod, Integer chartInterval,
                                 Long start, Long end) {
        log("requestChart: security=" + security + ", chartPeriod=" + chartPeriod + ", " +
                "chartInterval=" + chartInterval + ", start=" + start + ", end=" + end);
        if (security == null || chartInterval == null) {
            return false;
        }

        Map<Integer, ChartInfo> mapByPeriod = getMapBySecurityAndChartPeriod(security.getSymbol(),
                chartPeriod, start, end);
        if (mapByPeriod == null) {
            return false;
        }

        // The placeholder is stored before sending. A second request for the same key before the
        // reply arrives therefore sends nothing and is answered from the still-empty cache.
        if (!mapByPeriod.containsKey(chartInterval)) {
            mapByPeriod.put(chartInterval, new ChartInfo(new ArrayList<ChartData>()));

            //- not in cache - send request to the server -
            ChartDataMessage message = prepareMessage(security, chartPeriod, chartInterval, start,
                    end);
            DataManager.getInstance().sendMessage(message);
            return true;
        }
        return false;
    }

    private ChartDataMessage prepareMessage(Security security, Integer chartPeriod,
                                            Integer chartInterval, Long start, Long end) {
        // Follows the same rule as getMap: when both bounds are set, a ChartDataRequestExt carries
        // the range.
        boolean custom = (start != null && end != null);
        log("prepareMessage: security=" + security + ", chartPeriod=" + chartPeriod + ", " +
                "chartInterval=" + chartInterval + ", custom=" + custom);
        ChartDataMessage message = new ChartDataMessage(custom ?
                new ChartDataRequestExt(sessionData.getTicket(), security, chartPeriod,
                        chartInterval, start, end)
                : new ChartDataRequest(sessionData.getTicket(), security,
                chartPeriod, chartInterval));
        return message;
    }

    private void invalidateWatchlistCharts() {
        log("invalidateWatchlistCharts: dayCharts=" + dayCharts);
        // Clearing drops every day-chart placeholder, so the next requestDayChart call goes to the
        // server again.
        dayCharts.clear();
        InternalMessagingManagerImpl.getInstance().notifyListeners(new
                Response<>(0, ResponseType.INVALIDATE_DAY_CHART));
    }

    private void updateRequestedWatchlistCharts() {
        log("updateRequestedWatchlistCharts: polling enabled = " + chartsPollingEnabled);
        if (chartsPollingEnabled) {
            // An open exchange starts the refresh timer and any other state stops it. Either way
            // the day charts are dropped at once, so they are fetched again with the interval for
            // the new state.
            if (ExchangeState.opened.equals(currentExchangeState)) {
                initTimers();
            } else {
                cancelTimers();
            }

            invalidateWatchlistCharts();
        }
    }

    private void initTimers() {
        log("initTimers");

        // The timer and task list are created lazily and kept until cancelTimers nulls the timer
        // and empties the list.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }

        if (refreshTimerTasks == null) {
            refreshTimerTasks = new ArrayList<>();
        }

        //perform initialization of timer tasks
        if (refreshTimerTasks.isEmpty()) {
            refreshTimerTasks.add(new TimerTask() {
                @Override
                public void run() {
                    log("TimerTask:run");
                    invalidateWatchlistCharts();
                }
            });
        }

        //task activation
        for (int n = 0; n < refreshTimerTasks.size(); n++) {
            TimerTask task = refreshTimerTasks.get(n);
            // java.util.Timer throws IllegalStateException for a task that is already scheduled,
            // as after a second opened state with no cancel in between. The catch below swallows
            // it.
            try {
                // refresh task 'n' periodically starting with 'n' delay plus standard 5 minutes delay (300000)
                int delay = REFRESH_DELAY + n * REFRESH_RATE / refreshTimerTasks.size();
                // Tasks are spread evenly over one period. With one task n is 0 and the delay is
                // 300000 ms; with two, the second would start at 300000 + 1*300000/2 = 450000 ms.
                // The multiplication runs before the integer division.
                refreshTimer.schedule(task, delay, REFRESH_RATE);
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    private void cancelTimers() {
        log("cancelTimers");
        // A null list means nothing was scheduled, because initTimers creates the list together
        // with the timer.
        if (refreshTimerTasks == null) {
            return;
        }
        for (TimerTask task : refreshTimerTasks) {
            task.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are discarded and
        // initTimers builds new ones.
        refreshTimer = null;
        refreshTimerTasks.clear();
    }

    private void log(String text) {
        Logger.printToLog("CHARTS DM: " + text);
    }
}
