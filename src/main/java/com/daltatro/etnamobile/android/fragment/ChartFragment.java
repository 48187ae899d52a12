/*
 * Shows a candlestick and volume chart for one security, loading history for a chosen period and
 * interval and then merging streamed candles into it. The selected time frame lives in one shared
 * ChartTimeFrameContainer: sendData changes it in place and saves it, the axis, candle-info and
 * detail providers hold that same object, and waitingForChart and waitingForCandle use it to drop
 * responses for other frames. Message callbacks from the base data fragment drive the flow. The
 * watchlist reply starts the first load, a chart reply fills the series and subscribes to candles,
 * and position replies draw an average-price line. Screen orientation picks a layout state, which
 * sets the chart height and which controls show.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.ChartTimeFrameContainer;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.entities.ChartData;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ChartInterval;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.operations.ChartDataRequest;
import com.daltatro.etnamobile.android.entities.operations.ChartDataRequestExt;
import com.daltatro.etnamobile.android.entities.picker.ChartTimeFramePicker;
import com.daltatro.etnamobile.android.entities.responses.ChartDataResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.ChartDataMessage;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.utils.DateUtil;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.NumberFormatter;
import com.daltatro.etnamobile.android.utils.StyleUtil;
import com.flurry.android.FlurryAgent;
import com.github.amlcurran.showcaseview.ShowcaseViewType;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.stockchart.StockChartView;
import org.stockchart.core.Appearance;
import org.stockchart.core.Area;
import org.stockchart.core.Axis;
import org.stockchart.core.AxisRange;
import org.stockchart.core.PositionLine;
import org.stockchart.core.StockViewType;
import org.stockchart.core.provider.ILabelFormatProvider;
import org.stockchart.points.BarPoint;
import org.stockchart.points.StockPoint;
import org.stockchart.series.BarSeries;
import org.stockchart.series.StockSeries;
import org.stockchart.utils.GridPainter;

/**
 * Lifecycle order matters: onActivityCreated builds the view holder and reads the saved time frame
 * before initChart, because the chart's label and detail providers capture chartTimeFrameContainer
 * and use the view holder from the moment they are created.
 */
public class ChartFragment extends BaseDataFragment {

    /**
     * The stock and volume series grow in step, one point each per candle through addChartPoint,
     * so a candle's index is also its volume bar's index; CandleDrawDetailsListener relies on that
     * when it reads volume.
     */
    private StockSeries mStockSeries = new StockSeries();
    private BarSeries mVolumeSeries = new BarSeries();

    /**
     * Held by reference in the label and detail providers; sendData calls update on this same
     * object, so those providers see the new period and interval without being rebuilt.
     */
    private ChartTimeFrameContainer chartTimeFrameContainer;
    /**
     * Date of the previous bottom-axis label in the current drawing pass; null marks the first
     * label of a pass, which sets the axis line count instead of being shown. It is reset on
     * resume and on configuration change.
     */
    private Date lastDate;

    private State state;
    /**
     * Filled by processState from the default display; SmartLabelFormatProvider divides
     * displayWidth by metrics.density to get the width in density-independent units.
     */
    private int displayWidth;
    private DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Read in onActivityCreated and shared by the candle outline, both candle label providers and
     * the position line.
     */
    private float lineThickness;
    /**
     * Formats the position line price with the quote precision captured once in initChart.
     */
    private GridPainter.IGridLabelsProvider positionLabelFormatProvider;

    private Security security;
    private Position position;
    protected UserSettings userSettings;
    /**
     * Candle stream key from the last subscribe, or null when no candle subscription is active;
     * unsubscribing uses it to undo exactly that subscription.
     */
    private String subscription;
    /**
     * One shared listener instance; each AIM detail draw stores the picked price in it before
     * attaching it to the trade button.
     */
    private TradeFromChartListener tradeFromChartListener = new TradeFromChartListener();
    private ApplicationConfigurator configurator;
    /**
     * A single five-second countdown whose ticks do nothing; CandleDrawDetailsListener restarts it
     * on each detail draw, so details close five seconds after the last one.
     */
    private CountDownTimer showDetailsTimer = new CountDownTimer(5000L, 5000L) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            dismissDetails();
        }
    };
    private ScreenViewHolder vh;

    public ChartFragment() {
        // Lists the response types this fragment handles in onMessageOk and onMessageError, passed
        // to the base data fragment.
        super(Arrays.asList(ResponseType.VIEW_CHART,
                ResponseType.CANDLE,
                ResponseType.POSITION_UPDATE,
                ResponseType.GET_POSITIONS,
                ResponseType.GET_WATCHLISTS,
                ResponseType.USER_SETTINGS_UPDATE_INTERNAL));
        // Cached configurator that decides whether candle polling gets subscribed.
        configurator = DataManager.getInstance().getApplicationConfigurator();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chart_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TutorialManager.getInstance().hideShowCase();
        // Resetting lastDate makes the next axis label pass recompute the axis line count.
        lastDate = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The view holder must exist before anything below touches views; setupState, initChart
        // and the listeners all read it.
        vh = new ScreenViewHolder(getView());
        final Intent intent = getActivity().getIntent();
        // The security comes from the host activity's intent. Without the extra it stays null: the
        // name fields show empty text, waitingForChart rejects every chart reply and
        // onSubscribeToQuotesAsync clears the subscription.
        if (intent.hasExtra("selectedSecurity")) {
            security = (Security) intent.getSerializableExtra("selectedSecurity");
            security = getUnderlyingSecurityIfAny(security);
        }
        super.onActivityCreated(savedInstanceState);
        vh.chartSecurityName.setText(security != null ? security.getSymbolDisplay() : "");
        vh.chartSecurityDescription.setText(security != null ? security.getDescription() : "");
        // The time frame must be loaded before initChart, since the chart providers keep a
        // reference to it.
        chartTimeFrameContainer = AccountInfoStoreManager.getUserDefaultsEx().getChartTimeFrameContainer();
        // No listener is attached to the group yet (initChartButtons runs later inside initChart),
        // so this check sends no request. An interval with no matching button gives -1, which
        // RadioGroup.check treats as clearing the selection.
        vh.chartPeriodsSelector.check(getButtonByTimeFrame(chartTimeFrameContainer));
        initChart();
        vh.changeChartType.setOnClickListener(new ChartTypeChangeListener());
        setupState(getResources().getConfiguration());
        vh.showPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDisplayPosition();
            }
        });
        // The outline width is set after initChart; the stock series is the same object already
        // added to the chart area, so the width still applies.
        lineThickness = getResources().getDimension(R.dimen.chart_line_thickness);
        mStockSeries.getAppearance().setOutlineWidth(lineThickness);
    }

    /**
     * Portrait maps to PORTRAIT and every other orientation to LANDSCAPE_BIG; LANDSCAPE_SMALL is
     * reached only through the resize checkbox.
     */
    protected void setupState(Configuration newConfig) {
        state = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? State.PORTRAIT : State.LANDSCAPE_BIG;
        processState(state);
    }

    private void showTutorial() {
        // Any exception thrown while showing the showcase is caught and ignored, so the chart
        // reply handling continues.
        try {
            TutorialManager.getInstance().showShowcase(
                    getActivity(),
                    TutorialManager.TutorialKey.SHOW_CHART,
                    new ViewTarget(vh.chart, ShowcaseViewType.OVAL),
                    R.string.chartMobile, R.string.chartRotateMessage);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onMessageError(Response response) {
        switch (response.getResponseType()) {
            // A failed chart load for the current frame clears both series, and showChartProgress
            // then shows the empty-data text. The base class still receives the error.
            case VIEW_CHART:
                if (isAdded() && waitingForChart(response)) {
                    updateChart(Collections.<ChartData>emptyList());
                    showChartProgress(false);
                }
                break;
            default:
                break;
        }
        return super.onMessageError(response);
    }

    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);
        switch (response.getResponseType()) {
            case VIEW_CHART:
                // Only a reply matching the current security and frame is applied. The candle
                // subscription starts after the history is in place, so streamed candles extend a
                // loaded series.
                if (isAdded() && waitingForChart(response)) {
                    updateChart((List<ChartData>) response.getResult());
                    showChartProgress(false);
                    subscribeToQuotes();
                    showTutorial();
                }
                break;
            case CANDLE:
                if (isAdded() && waitingForCandle(response)) {
                    ChartData candle = (ChartData) response.getResult();
                    // A candle with the same time as the last point replaces that point's values.
                    // Any other candle is appended, and the chart is moved by one step along x.
                    if (!updateLastPoint(candle)) {
                        addChartPoint(candle);
                        vh.chart.move(1, 0);
                    }
                    vh.chart.invalidate();
                }
                break;
            case GET_POSITIONS:
                // The position is cleared and the position line removed until a POSITION_UPDATE
                // arrives. A request for this security's position goes out only when the returned
                // position list is non-empty.
                position = null;
                setupDisplayPosition();
                if (!((List<Position>) response.getResult()).isEmpty()) {
                    DataManager.getInstance().getmPositionData().requestPositionFor(security);
                }
                break;
            case POSITION_UPDATE:
                Position pos = (Position) response.getResult();
                // Updates for other securities are ignored; with no security, none are accepted.
                if (security != null) {
                    if (pos.getSecurity().equals(security)) {
                        position = pos;
                        setupDisplayPosition();
                    }
                }
                break;
            case GET_WATCHLISTS:
                // The first chart request is sent when watchlists arrive, using the saved frame.
                // onRequestDataAsync asks for watchlists, so this reply is what starts the initial
                // load.
                sendData(chartTimeFrameContainer.getChartPeriod(), chartTimeFrameContainer.getChartInterval());
                break;
            case USER_SETTINGS_UPDATE_INTERNAL:
                // Kept for TradeFromChartListener, which does nothing until this is set.
                userSettings = (UserSettings) response.getResult();
                break;
        }
    }

    @Override
    protected void onRequestDataAsync() {
        DataManager.getInstance().getmPositionData().requestPositionFor(security);
        DataManager.getInstance().getmWatchlistData().requestWatchLists();
        DataManager.getInstance().getmSettingsData().requestUserSettings();
    }

    @Override
    protected void onSubscribeToQuotesAsync() {
        // Candles are subscribed only for a watchlist security and only when day-chart polling is
        // enabled in the configurator; otherwise subscription is cleared to null.
        if (security != null
                && security instanceof WatchListSecurity
                && configurator.isEnableDayChartPolling()
                ) {
            WatchListSecurity watchSecurity = (WatchListSecurity) security;
            String currency = watchSecurity.getCurrency() != null ? watchSecurity.getCurrency() : "";
            // The key joins name, exchange, and currency plus the period's streamer string with
            // pipes; a null currency becomes empty text. Example: name a, exchange b, currency c
            // and streamer string s give a|b|cs.
            subscription = TextUtils.join("|",
                    new String[]{
                            watchSecurity.getName(),
                            watchSecurity.getExchange(),
                            currency + chartTimeFrameContainer.getChartPeriod().getStreamerString()});
            DataManager.getInstance().subscribeQuote(SubscribeEntity.Candle, subscription);
        } else {
            subscription = null;
        }
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
        // Without an active subscription there is nothing to undo.
        if (subscription != null) {
            DataManager.getInstance().unsubscribeQuote(SubscribeEntity.Candle, subscription);
        }
    }

    @Override
    public void onDetach() {
        // Persists the user defaults, which include the time frame last set by sendData.
        AccountInfoStoreManager.saveUserDefaults(getContext(), AccountInfoStoreManager.getUserDefaultsEx());
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout state is rebuilt for the new orientation, and lastDate is reset so axis
        // labels recompute the line count for the new width.
        setupState(newConfig);
        lastDate = null;
    }

    /**
     * Appends one candle to the price series and one bar to the volume series, keeping both series
     * at equal length. The volume bar is added with zero as its first value and the candle's
     * volume as its second.
     */
    private void addChartPoint(ChartData candle) {
        mStockSeries.addPoint(
                candle.getOpen().doubleValue(),
                candle.getHigh().doubleValue(),
                candle.getLow().doubleValue(),
                candle.getClose().doubleValue(),
                candle.getTime()
        );
        mVolumeSeries.addPoint(0, candle.getVolume());
    }

    /**
     * Returns true and overwrites values in place when the series is non-empty and its last
     * point's date equals the candle time; the last volume bar is updated the same way. With an
     * empty series it returns false, so the caller appends instead.
     */
    private boolean updateLastPoint(ChartData candle) {
        boolean change =
                mStockSeries.getPointCount() > 0
                        && mStockSeries.getLastPoint().getDate() == candle.getTime();
        if (change) {
            mStockSeries.getLastPoint().setValues(
                    candle.getOpen().doubleValue(),
                    candle.getHigh().doubleValue(),
                    candle.getLow().doubleValue(),
                    candle.getClose().doubleValue());
            mVolumeSeries.getLastPoint().setValues(new double[]{0, candle.getVolume()});
        }
        return change;
    }

    /**
     * Returns the text before the first pipe of a stream key; for a|b|c:d it returns a.
     */
    private String getStreamedSymbolName(String subscription) {
        String[] args = subscription.split("\\|");
        return args[0];
    }

    /**
     * Looks up the period by a colon followed by the text after the last colon; for a|b|c:d the
     * lookup string is :d. A key with no colon puts the whole key after the colon.
     */
    private ChartPeriod getStreamedChartPeriod(String subscription) {
        String args[] = subscription.split(":");
        return ChartPeriod.getByStreamerString(":" + args[args.length - 1]);
    }

    /**
     * Replaces all data, then redraws the position line, since showPosition clears and re-adds it
     * on every call.
     */
    private void updateChart(List<ChartData> data) {
        mStockSeries.getPoints().clear();
        mVolumeSeries.getPoints().clear();
        for (ChartData candle : data) {
            addChartPoint(candle);
        }
        updatePositionShowed();
    }

    /**
     * While loading, the no-data text is hidden. Once loading ends, an empty series shows the
     * no-data text and hides the chart-type button; a non-empty series does the reverse.
     */
    private void showChartProgress(boolean show) {
        vh.chartProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        vh.noChartDataText.setVisibility(View.GONE);
        if (!show) {
            boolean chartEmpty = mStockSeries.getPointCount() == 0;
            vh.noChartDataText.setVisibility(chartEmpty ? View.VISIBLE : View.GONE);
            vh.changeChartType.setVisibility(chartEmpty ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Maps the saved interval to its radio button id; an interval outside the six listed cases
     * gives -1.
     */
    private int getButtonByTimeFrame(ChartTimeFrameContainer frameContainer) {
        switch (frameContainer.getChartInterval()) {
            case OneDay:
                return R.id.changeChartPeriodToOneDay;

            case ThreeDays:
                return R.id.changeChartPeriodToThreeDays;

            case OneWeek:
                return R.id.changeChartPeriodToOneWeek;

            case OneMonth:
                return R.id.changeChartPeriodToOneMonth;

            case ThreeMonths:
                return R.id.changeChartPeriodToThreeMonth;

            case OneYear:
                return R.id.changeChartPeriodToOneYear;

        }
        return -1;
    }

    /**
     * Applies a layout state: button visibility, display size, chart height and header visibility.
     * Each call re-registers the resize and action listeners, so they always capture the latest
     * state argument.
     */
    protected void processState(final State state) {
        if (state == State.PORTRAIT) {
            // Portrait always starts with the resize checkbox unchecked.
            vh.resizeChartButton.setChecked(false);
        }
        setupChartButtonsVisibility(state);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The resize checkbox switches between the big and small landscape layouts, but only when
        // the state this listener captured is not portrait. The nested processState call registers
        // a new listener that captures the new landscape state, so toggling keeps working.
        vh.resizeChartButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (state != State.PORTRAIT) {
                    processState(isChecked ? State.LANDSCAPE_BIG : State.LANDSCAPE_SMALL);
                }
            }
        });
        vh.chartActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the expandable controls. The button rotates 180 degrees in the direction
                // of the change, and both control groups slide in or out together.
                final boolean expanded = vh.chartExpandableControls.getVisibility() == View.VISIBLE;
                vh.chartActions.animate().rotation(vh.chartActions.getRotation() + (expanded ? 180 : -180)).start();
                Animation animationButtonMoveHorizontal = AnimationUtils.loadAnimation(getActivity(), expanded ? R.anim.fab_slide_out_to_left : R.anim.fab_slide_in_from_left);
                Animation animationButtonMoveVertical = AnimationUtils.loadAnimation(getActivity(), expanded ? R.anim.fab_slide_out_to_top : R.anim.fab_slide_in_from_top);
                vh.chartExpandableControls.setAnimation(animationButtonMoveHorizontal);
                vh.chartExpandableControlsVertical.setAnimation(animationButtonMoveVertical);
                animationButtonMoveHorizontal.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        // Views become visible when an expand animation starts and are hidden only
                        // when a collapse animation ends, so they stay visible while they move.
                        if (!expanded) {
                            vh.chartExpandableControls.setVisibility(View.VISIBLE);
                            vh.chartPeriodsSelector.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        if (expanded) {
                            vh.chartExpandableControls.setVisibility(View.GONE);
                            vh.chartPeriodsSelector.setVisibility(View.GONE);
                        }
                    }
                });
                animationButtonMoveVertical.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        if (!expanded) {
                            vh.chartExpandableControlsVertical.setVisibility(View.VISIBLE);
                            // On expand, the position button appears only when the configurator
                            // enables it.
                            vh.showPosition.setVisibility(DataManager.getInstance().getApplicationConfigurator().isEnablePositionButtonOnChart() ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        if (expanded) {
                            vh.chartExpandableControlsVertical.setVisibility(View.GONE);
                            vh.showPosition.setVisibility(View.GONE);
                        }
                    }
                });
                vh.chartExpandableControls.startAnimation(animationButtonMoveHorizontal);
                vh.chartExpandableControlsVertical.startAnimation(animationButtonMoveVertical);
            }
        });
        View rootView = vh.chartContainer.getRootView();
        // In the landscape states the chart takes the smaller of the root view's measured height
        // and the display height minus the status bar and one quote row. Example: display height
        // 1080, status bar 72 and quote row 120 give 888; a measured root of 1000 then yields 888.
        if (rootView != null && state != State.PORTRAIT) {
            int usableHeight = rootView.getMeasuredHeight();
            if (usableHeight > 0) {
                int statusBarHeight = 0;
                // The status bar height comes from the platform's status_bar_height dimension when
                // it exists; otherwise zero is subtracted.
                int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (statusBarHeightId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
                }
                int quoteHeight = getResources().getDimensionPixelSize(R.dimen.single_line_quote_height);
                setChartHeight(Math.min(usableHeight, size.y - statusBarHeight - quoteHeight));
            } else {
                // Before the first layout the root has no measured height, so the same computation
                // runs once it is measured, reading the display through the activity.
                StyleUtil.waitUntilMeasured(rootView, new StyleUtil.ViewMeasureListener() {
                    @Override
                    public void onViewMeasured(View view) {
                        int quoteHeight = getResources().getDimensionPixelSize(R.dimen.single_line_quote_height);
                        int usableHeight = view.getMeasuredHeight();
                        Display d = getActivity().getWindowManager().getDefaultDisplay();
                        Point realSize = new Point();
                        d.getSize(realSize);
                        int statusBarHeight = 0;
                        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (statusBarHeightId > 0) {
                            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
                        }
                        setChartHeight(Math.min(usableHeight, realSize.y - statusBarHeight - quoteHeight));
                    }
                });
            }
        } else {
            // Portrait uses a fixed chart height from resources.
            setChartHeight(getResources().getDimensionPixelSize(R.dimen.chartSectionSize));
        }
        if (state == State.LANDSCAPE_BIG) {
            FlurryAgent.logEvent("Landscape chart screen was opened");
        }
        // INVISIBLE rather than GONE keeps the header's layout space in the states that hide it.
        vh.chartSecurityInfoSection.setVisibility(state == State.LANDSCAPE_BIG ? View.VISIBLE : View.INVISIBLE);
        dismissDetails();
    }

    /**
     * Changes the chart's layout height in place and requests a new layout so the change takes
     * effect.
     */
    private void setChartHeight(int height) {
        vh.chart.getLayoutParams().height = height;
        vh.chart.requestLayout();
    }

    /**
     * In LANDSCAPE_BIG only the floating action button shows and the control rows start collapsed;
     * in other states the control rows show and the action button is hidden. The period selector,
     * position button and resize checkbox always start hidden here.
     */
    private void setupChartButtonsVisibility(State state) {
        vh.chartExpandableControls.setVisibility(state == State.LANDSCAPE_BIG ? View.GONE : View.VISIBLE);
        vh.chartExpandableControlsVertical.setVisibility(state == State.LANDSCAPE_BIG ? View.GONE : View.VISIBLE);
        vh.chartPeriodsSelector.setVisibility(View.GONE);
        vh.chartActions.setVisibility(state == State.LANDSCAPE_BIG ? View.VISIBLE : View.GONE);
        vh.showPosition.setVisibility(View.GONE);
        vh.resizeChartButton.setVisibility(View.GONE);
    }

    /**
     * Sets the series defaults and a shared bottom-axis range that can be moved and zoomed, with
     * NaN given as the maximum view length and the minimum taken from Constant.
     */
    private void initChart() {
        mStockSeries.setViewType(StockViewType.CANDLESTICK);
        mStockSeries.setName(getString(R.string.stockSeriesName));
        mVolumeSeries.setName(getString(R.string.volumeFieldMobile));
        mVolumeSeries.setYAxisSide(Axis.Side.LEFT);
        AxisRange globalAxisRange = new AxisRange();
        globalAxisRange.setMovable(true);
        globalAxisRange.setZoomable(true);
        globalAxisRange.setMaxMinViewLength(Double.NaN, Constant.MIN_LENGTH_VIEW_VALUE_OF_CHART);
        // Buttons are wired before the area is built. setupDisplayPosition runs last because
        // showPosition reads the first area, which the overload below creates.
        initChartButtons();
        initChart(vh.chart, globalAxisRange);
        setupDisplayPosition();
    }

    /**
     * Builds the single chart area. The right axis shows prices with the quote precision captured
     * here, and the left axis, which the volume series uses, is hidden.
     */
    private void initChart(StockChartView chart, AxisRange globalAxisRange) {
        chart.enableGlobalAxisRange(Axis.Side.BOTTOM, globalAxisRange);
        Area chartArea = chart.addArea();
        chartArea.setHorizontalGridAxisSide(Axis.Side.BOTTOM);
        chartArea.setVerticalGridAxis(Axis.Side.LEFT);
        chartArea.getLeftAxis().setVisible(false);
        // Precision comes from the security's quote at init time and is shared by every formatter
        // built below.
        Quote quote = DataManager.getInstance().getQuoteFor(security);
        final int precision = Quote.getPrecisionFor(quote);
        chartArea.getRightAxis().setLabelFormatProvider(new ILabelFormatProvider() {
            @Override
            public String getAxisLabel(Axis axis, Double value) {
                return NumberFormatter.format(value, precision);
            }
        });
        positionLabelFormatProvider = new GridPainter.IGridLabelsProvider() {
            @Override
            public String getLabel(double value) {
                return NumberFormatter.format(value, precision);
            }
        };
        Resources resources = getResources();
        float gridAxisTextSize = resources.getDimensionPixelSize(R.dimen.textSizeSecondaryLudicrouslySmall);
        // The bottom axis height is one padding plus the label text size. The right axis width
        // reuses the header's end padding, and DrawPositionCallback receives the same width to
        // place its label.
        float bottomAxisHeight = resources.getDimensionPixelSize(R.dimen.padding) + gridAxisTextSize;
        float rightAxisWidth = resources.getDimensionPixelSize(R.dimen.chartSecurityInfoSectionPaddingEnd);
        chartArea.getBottomAxis().getAppearance().getFont().setSize(gridAxisTextSize);
        chartArea.getRightAxis().getAppearance().getFont().setSize(gridAxisTextSize);
        chartArea.getBottomAxis().setSize(bottomAxisHeight);
        chartArea.getRightAxis().setSize(rightAxisWidth);
        chartArea.getBottomAxis().setLinesCount(
                getResources().getInteger(R.integer.chartVerticalLinesCount));
        chartArea.setVerticalGridVisible(false);
        chartArea.setHorizontalGridVisible(false);
        // These providers hold chartTimeFrameContainer by reference, so later sendData updates
        // change their output.
        chartArea.getBottomAxis().setLabelFormatProvider(new SmartLabelFormatProvider(chartTimeFrameContainer));
        chartArea.setCandleInfoLabelProvider(new CandleInfoLabelProvider(chartTimeFrameContainer, precision));
        chartArea.setPriceLabelProvider(new PriceLabelProvider(precision));
        chartArea.setCandleDrawDetailsListener(new CandleDrawDetailsListener(chartTimeFrameContainer, precision));
        chartArea.setDrawPositionListener(new DrawPositionCallback(rightAxisWidth, precision));
        // The volume series is added first so it is series 0; CandleDrawDetailsListener casts
        // series 0 to BarSeries.
        chartArea.addSeries(mVolumeSeries);
        chartArea.addSeries(mStockSeries);
    }

    /**
     * Enables the position button only for an actionable position. It then applies the
     * configurator's show-by-default choice, which showPosition turns off when no position can be
     * shown.
     */
    private void setupDisplayPosition() {
        vh.showPosition.setEnabled(canDisplayPosition(position));
        showPosition(DataManager.getInstance().getApplicationConfigurator().isDisplayPositionOnChartByDefault());
    }

    private boolean canDisplayPosition(Position position) {
        return position != null && position.isActionAvailable();
    }

    /**
     * Flips the shown state, using the button's selected flag as the current value.
     */
    private void toggleDisplayPosition() {
        showPosition(!vh.showPosition.isSelected());
    }

    /**
     * Re-applies the current shown state after the chart data is replaced.
     */
    private void updatePositionShowed() {
        showPosition(vh.showPosition.isSelected());
    }

    /**
     * Draws at most one position line, at the average open price. The requested flag is honoured
     * only for an actionable position, and the line list is cleared on every call, so repeated
     * calls never stack lines.
     */
    private void showPosition(boolean show) {
        if (show && canDisplayPosition(position)) {
            show = true;
        } else {
            show = false;
        }
        Area area = vh.chart.getAreas().get(0);
        List<PositionLine> positionLines = area.getPositionLines();
        positionLines.clear();
        if (show && getContext() != null) {
            // Color follows the sign of the quantity. Comparing 0.0 with a negative quantity is
            // positive, giving FALL; a positive quantity gives RISE and zero gives NEUTRAL.
            // Example: quantity -10 gives FALL.
            int t = ((Double) 0.0).compareTo(position.getQuantity());
            FieldBehavior behavior = t > 0 ? FieldBehavior.FALL : t < 0 ? FieldBehavior.RISE : FieldBehavior.NEUTRAL;
            // The context is cast to BaseToolbarActivity to resolve the theme color.
            int color = ((BaseToolbarActivity) getContext()).getColorById(behavior.getColorId());
            float textSize = area.getRightAxis().getAppearance().getFont().getSize();
            PositionLine positionLine = new PositionLine(
                    position.getAverageOpenPrice().doubleValue(),
                    color,
                    textSize,
                    lineThickness,
                    positionLabelFormatProvider);
            positionLines.add(positionLine);
            vh.chartLabelPosition.setTextColor(color);
        }
        vh.chartLabelPosition.setVisibility(show ? View.VISIBLE : View.GONE);
        // The button's selected flag mirrors what is actually drawn, which toggleDisplayPosition
        // and updatePositionShowed read back.
        vh.showPosition.setSelected(show);
        vh.chart.invalidate();
    }

    private void initChartButtons() {
        // Each fixed radio button maps to one candle period and range pair; for example, one day
        // requests five-minute candles and one year requests weekly candles.
        vh.chartPeriodsSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.changeChartPeriodToCustom:
                        // Checking the custom button re-sends the frame already stored.
                        sendData(chartTimeFrameContainer.getChartPeriod(), chartTimeFrameContainer.getChartInterval());
                        break;
                    case R.id.changeChartPeriodToOneDay:
                        sendData(ChartPeriod.FIVE_MINUTES, ChartInterval.OneDay);
                        break;

                    case R.id.changeChartPeriodToThreeDays:
                        sendData(ChartPeriod.FIFTEEN_MINUTES, ChartInterval.ThreeDays);
                        break;

                    case R.id.changeChartPeriodToOneWeek:
                        sendData(ChartPeriod.FIFTEEN_MINUTES, ChartInterval.OneWeek);
                        break;

                    case R.id.changeChartPeriodToOneMonth:
                        sendData(ChartPeriod.ONE_HOUR, ChartInterval.OneMonth);
                        break;

                    case R.id.changeChartPeriodToThreeMonth:
                        sendData(ChartPeriod.ONE_DAY, ChartInterval.ThreeMonths);
                        break;

                    case R.id.changeChartPeriodToOneYear:
                        sendData(ChartPeriod.ONE_WEEK, ChartInterval.OneYear);
                        break;
                }
            }
        });
        // The custom button also opens a picker seeded with the current frame, and the picked
        // period and interval are loaded through sendData.
        final ChartTimeFramePicker timeFramePicker = new ChartTimeFramePicker(getContext());
        vh.changeChartPeriodToCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeFramePicker.showPicker(
                        chartTimeFrameContainer,
                        new ChartTimeFramePicker.ChangeListener() {
                            @Override
                            public void onTimeFrameChanged(ChartTimeFrameContainer timeFrameContainer) {
                                sendData(
                                        timeFrameContainer.getChartPeriod(),
                                        timeFrameContainer.getChartInterval());
                            }
                        });
            }
        });
    }

    /**
     * Starts loading a new frame. The candle stream is dropped first, because its key includes the
     * old period. The frame is then updated in place and stored in user defaults, so
     * waitingForChart matches only the new reply. The candle subscription returns in onMessageOk
     * once the new history arrives.
     */
    private void sendData(ChartPeriod period, ChartInterval interval) {
        unsubscribeFromQuotes();
        vh.chart.resetView();
        dismissDetails();
        chartTimeFrameContainer.update(period, interval);
        AccountInfoStoreManager.getUserDefaultsEx().setChartTimeFrameContainer(chartTimeFrameContainer);
        String timeFrameFormatted = FieldFormatUtil.getTimeFrameFormatted(getContext(), chartTimeFrameContainer);
        vh.chartPeriodInterval.setText(timeFrameFormatted);
        showChartProgress(true);
        DataManager.getInstance().getmChartDataManager().request(security, period, interval);
    }

    /**
     * Accepts a chart reply only when its request matches the current security id, period value
     * and interval code and is not a ChartDataRequestExt, so replies for a frame already left are
     * dropped. Without a security it is always false.
     */
    private boolean waitingForChart(Response response) {
        if (response instanceof ChartDataResponse) {
            ChartDataRequest req = ((ChartDataRequest) ((ChartDataMessage) ((ChartDataResponse) response).getMessage()).getData());
            Integer period = req.getPeriod();
            Integer interval = req.getInterval();
            boolean securityOk = security != null ? security.getId().equals(req.getSecurityId()) : false;
            boolean periodOk = chartTimeFrameContainer.getChartPeriod().getPeriodValue() == period;
            boolean intervalOk = chartTimeFrameContainer.getChartInterval().getCode() == interval;
            boolean chartDataOk = !(req instanceof ChartDataRequestExt);
            return securityOk && periodOk && intervalOk && chartDataOk;
        } else {
            return false;
        }
    }

    private boolean waitingForCandle(Response response) {
        // Accepts a streamed candle only when the text before the first pipe equals the security's
        // symbol and the period parsed after the last colon equals the current period. A key whose
        // period lookup returns null is rejected.
        if (response.getResult() != null && response.getResult() instanceof ChartData) {
            ChartData chartData = (ChartData) response.getResult();
            String streamedKey = chartData.Key;
            String symbolFromStream = getStreamedSymbolName(streamedKey);
            ChartPeriod periodFromStream = getStreamedChartPeriod(streamedKey);
            return security != null && security.getSymbol().equals(symbolFromStream)
                    && chartTimeFrameContainer != null
                    && periodFromStream != null
                    && chartTimeFrameContainer.getChartPeriod().equals(periodFromStream);
        } else {
            return false;
        }
    }

    /**
     * Hides candle details and redraws; showDetailsTimer also calls this when it finishes.
     */
    private void dismissDetails() {
        vh.chart.dismissDetails();
        vh.chart.invalidate();
    }

    /**
     * PORTRAIT uses a fixed chart height. Both landscape states size the chart to the screen, and
     * only LANDSCAPE_BIG shows the security header and the action button.
     */
    private enum State {
        PORTRAIT,
        LANDSCAPE_SMALL,
        LANDSCAPE_BIG
    }

    /**
     * Holds views looked up once from the inflated layout; the OHLCV text and trade button are
     * found inside the OHLCV section.
     */
    private static class ScreenViewHolder {
        private View chartContainer;
        private StockChartView chart;
        private TextView chartPeriodInterval;
        private TextView noChartDataText;
        private View chartSecurityInfoSection;
        private View chartExpandableControls;
        private View chartExpandableControlsVertical;
        private RadioGroup chartPeriodsSelector;
        private RadioButton changeChartPeriodToOneDay;
        private RadioButton changeChartPeriodToThreeDays;
        private RadioButton changeChartPeriodToOneWeek;
        private RadioButton changeChartPeriodToOneMonth;
        private RadioButton changeChartPeriodToThreeMonth;
        private RadioButton changeChartPeriodToOneYear;
        private RadioButton changeChartPeriodToCustom;
        private ProgressBar chartProgress;
        private TextView chartSecurityName;
        private TextView chartSecurityDescription;
        private ImageButton changeChartType;
        private ImageButton showPosition;
        private FloatingActionButton chartActions;
        private CheckBox resizeChartButton;
        private View ohlcvSection;
        private TextView ohlcvText;
        private View chartTradeBtn;
        private TextView priceLabel;
        private TextView chartLabelBottom;
        private TextView chartLabelPosition;

        public ScreenViewHolder(View vi) {
            chartContainer = vi.findViewById(R.id.chartContainer);
            chartSecurityInfoSection = vi.findViewById(R.id.chartSecurityInfoSection);
            chartExpandableControls = vi.findViewById(R.id.chartExpandableControls);
            chartExpandableControlsVertical = vi.findViewById(R.id.chartExpandableControlsVertical);
            chartSecurityName = (TextView) vi.findViewById(R.id.chartSecurityName);
            chartSecurityDescription = (TextView) vi.findViewById(R.id.chartSecurityDescription);
            chartPeriodInterval = (TextView) vi.findViewById(R.id.chartPeriodInterval);
            noChartDataText = (TextView) vi.findViewById(R.id.emptyChartLabel);
            chart = (StockChartView) vi.findViewById(R.id.chart);
            resizeChartButton = (CheckBox) vi.findViewById(R.id.resizeChartButton);
            chartActions = (FloatingActionButton) vi.findViewById(R.id.chartActions);
            chartProgress = (ProgressBar) vi.findViewById(R.id.chartProgress);
            chartPeriodsSelector = (RadioGroup) vi.findViewById(R.id.chartPeriods);
            changeChartPeriodToCustom = (RadioButton) vi.findViewById(R.id.changeChartPeriodToCustom);
            changeChartType = (ImageButton) vi.findViewById(R.id.changeChartType);
            showPosition = (ImageButton) vi.findViewById(R.id.showPosition);
            ohlcvSection = vi.findViewById(R.id.ohlcvSection);
            ohlcvText = (TextView) ohlcvSection.findViewById(R.id.ohlcvText);
            chartTradeBtn = ohlcvSection.findViewById(R.id.chartTradeBtn);
            priceLabel = (TextView) vi.findViewById(R.id.chartLabel);
            chartLabelBottom = (TextView) vi.findViewById(R.id.chartLabelBottom);
            chartLabelPosition = (TextView) vi.findViewById(R.id.chartLabelPosition);
        }
    }

    /**
     * Places the position price label beside the right axis at the line's y, shifted by a fixed 20
     * and centred on the label height.
     */
    private class DrawPositionCallback implements Area.DrawPositionListener {
        int magic = 20;
        int precision;
        float rightAxisSize;

        public DrawPositionCallback(float rightAxisSize, int precision) {
            this.precision = precision;
            this.rightAxisSize = rightAxisSize;
        }

        @Override
        public void onDrawPosition(double value, float y) {
            vh.chartLabelPosition.setText(FieldFormatUtil.getNumberFormatted(getContext(), value, precision));
            y = y + magic - vh.chartLabelPosition.getHeight() / 2;
            vh.chartLabelPosition.setX(vh.chart.getRight() - rightAxisSize);
            // y is clamped between the chart top and the chart bottom minus one and a half label
            // heights, using integer division. Example: label height 40 and chart bottom 800 cap y
            // at 740.
            vh.chartLabelPosition.setY(y < vh.chart.getTop()
                    ? vh.chart.getTop()
                    : y > vh.chart.getBottom() - vh.chartLabelPosition.getHeight() * 3 / 2
                    ? vh.chart.getBottom() - vh.chartLabelPosition.getHeight() * 3 / 2
                    : y);
        }
    }

    /**
     * Opens the trade screen with a buy limit order, prefilled with the price last picked in AIM
     * mode and the share count from user settings.
     */
    private class TradeFromChartListener implements View.OnClickListener {
        Double price = null;

        public void setPrice(Double price) {
            this.price = price;
        }

        @Override
        public void onClick(View view) {
            if (userSettings == null) return;
            Integer stocks = userSettings.getStocks();
            Trade placeHolder = new Trade(new Leg(Side.Buy, stocks, security));
            placeHolder.setOrderType(OrderType.Limit);
            placeHolder.setPrice(price);
            Intent intent = new Intent(getActivity(), QuoteDetailsActivity.class)
                    .putExtra("fragmentClassData", TradeFragment.class)
                    .putExtra("selectedSecurity", security)
                    .putExtra("initTrade", placeHolder);
            ChartFragment.this.startActivity(intent);
        }
    }

    /**
     * Positions the OHLCV panel, trade button, price label and date label for the candle the chart
     * reports; null details hide them all.
     */
    private class CandleDrawDetailsListener implements Area.CandleDrawDetailsListener {
        int magic = 20;
        int precision;
        ChartTimeFrameContainer timeFrameContainer;

        public CandleDrawDetailsListener(ChartTimeFrameContainer timeFrameContainer, int precision) {
            this.precision = precision;
            this.timeFrameContainer = timeFrameContainer;
        }

        @Override
        public void onDrawCandleDetails(Area area, Area.DrawCandleDetails details) {
            if (details == null) {
                vh.ohlcvSection.setVisibility(View.GONE);
                vh.chartTradeBtn.setVisibility(View.GONE);
                vh.priceLabel.setVisibility(View.GONE);
                vh.chartLabelBottom.setVisibility(View.GONE);
                return;
            }
            float x = details.getX();
            float y = details.getY();
            Context context = getContext();
            int padding = context.getResources().getDimensionPixelSize(R.dimen.padding);
            vh.ohlcvSection.setVisibility(View.VISIBLE);
            switch (details.getCandleDetailsMode()) {
                case OHLCV:
                    // OHLCV mode: the panel follows x but moves to its left when x is past the
                    // chart's right edge minus two panel widths, and it sits at a third of the
                    // chart height. Example: right edge 1000, panel width 200 and x 700 give 500.
                    vh.ohlcvSection.setX(x > vh.chart.getRight() - vh.ohlcvSection.getWidth() * 2 ? x - vh.ohlcvSection.getWidth() : x);
                    vh.ohlcvSection.setY(vh.chart.getHeight() / 3);
                    vh.chartTradeBtn.setVisibility(View.GONE);
                    vh.priceLabel.setVisibility(View.GONE);
                    break;
                case AIM:
                    // AIM mode: the panel sits at the left padding unless x is within two panel
                    // widths of the left edge, in which case it sits two widths in from the right.
                    // It goes at y plus 20, moved up one panel height when it would pass the chart
                    // bottom less padding.
                    vh.ohlcvSection.setX(x < vh.ohlcvSection.getWidth() * 2 ? vh.chart.getRight() - vh.ohlcvSection.getWidth() * 2 : padding);
                    int height = vh.ohlcvSection.getHeight();
                    vh.ohlcvSection.setY(y + magic + (y + height + padding > vh.chart.getBottom() ? -height : 0));
                    vh.chartTradeBtn.setVisibility(View.VISIBLE);
                    tradeFromChartListener.setPrice(details.getValue());
                    vh.chartTradeBtn.setOnClickListener(tradeFromChartListener);
                    vh.priceLabel.setVisibility(View.VISIBLE);
                    vh.priceLabel.setText(FieldFormatUtil.getNumberFormatted(getContext(), details.getValue(), precision));
                    // The price label is centred on y plus 20, kept at the chart's right edge and
                    // clamped to stay fully inside the chart vertically.
                    y = y + magic - vh.priceLabel.getHeight() / 2;
                    vh.priceLabel.setX(vh.chart.getRight() - vh.priceLabel.getWidth());
                    vh.priceLabel.setY(y < vh.chart.getTop()
                            ? vh.chart.getTop()
                            : y > vh.chart.getBottom() - vh.priceLabel.getHeight()
                            ? vh.chart.getBottom() - vh.priceLabel.getHeight()
                            : y);
                    break;
            }
            BarSeries v = (BarSeries) area.getSeries().get(0);
            StockPoint point = details.getPoint();
            int index = details.getIndex();
            // Volume is read from the bar at the same index when that index is inside the volume
            // series; otherwise null goes to the formatter.
            Double volume = index > -1
                    && v.getPoints().size() > index
                    ? ((BarPoint) v.getPoints().get(index)).getMaxMin()[0]
                    : null;
            vh.ohlcvText.setText(FieldFormatUtil.getCandleOHLCVFormatted(getContext(), point, volume, precision));
            vh.chartLabelBottom.setVisibility(View.VISIBLE);
            boolean showYear = timeFrameContainer.getChartInterval().crossesYear();
            boolean showMonth = timeFrameContainer.getChartInterval().crossesMonth();
            boolean showDate = timeFrameContainer.getChartInterval().crossesDate();
            // Time is shown only for intervals that cross dates but not years.
            boolean showTime = !showYear && showDate ? true : false;
            vh.chartLabelBottom.setText(DateUtil.getChartDateFormatterEx(showDate, showMonth, showYear, showTime)
                    .format(new Date(details.getPoint().getDate())));
            // The date label is centred on x, clamped to the chart's left and right edges, and
            // placed at the chart bottom.
            x = x - vh.chartLabelBottom.getWidth() / 2;
            vh.chartLabelBottom.setX(x < vh.chart.getLeft()
                    ? vh.chart.getLeft()
                    : x > vh.chart.getRight() - vh.chartLabelBottom.getWidth()
                    ? vh.chart.getRight() - vh.chartLabelBottom.getWidth()
                    : x);
            vh.chartLabelBottom.setY(vh.chart.getBottom() - vh.chartLabelBottom.getHeight());
            // Restarting the timer keeps the details open for five seconds after the latest draw.
            showDetailsTimer.cancel();
            showDetailsTimer.start();
        }
    }

    /**
     * Formats price labels with the captured precision. The outline uses the theme accent color
     * and the shared line thickness, and both fills use color 0, which is fully transparent.
     */
    private class PriceLabelProvider extends Area.CandleLabelProvider {
        int precision;

        public PriceLabelProvider(int precision) {
            this.precision = precision;
        }

        @Override
        public String getLabel(StockPoint point, double value) {
            return FieldFormatUtil.getNumberFormatted(getContext(), value, precision);
        }

        @Override
        public Appearance defineAppearance() {
            int color = ((BaseToolbarActivity)getActivity()).getColorById(R.attr.colorAccent);
            Appearance a = new Appearance();
            a.setOutlineColor(color);
            a.setOutlineWidth(lineThickness);
            a.setPrimaryFillColor(0);
            a.setSecondaryFillColor(0);
            return a;
        }
    }

    /**
     * Formats the candle date with the same rules as the detail date label: time appears only when
     * the interval crosses dates but not years.
     */
    private class CandleInfoLabelProvider extends Area.CandleLabelProvider {
        int precision;
        private ChartTimeFrameContainer timeFrameContainer;

        public CandleInfoLabelProvider(ChartTimeFrameContainer timeFrameContainer, int precision) {
            this.precision = precision;
            this.timeFrameContainer = timeFrameContainer;
        }

        @Override
        public String getLabel(StockPoint point, double value) {
            boolean showYear = timeFrameContainer.getChartInterval().crossesYear();
            boolean showMonth = timeFrameContainer.getChartInterval().crossesMonth();
            boolean showDate = timeFrameContainer.getChartInterval().crossesDate();
            boolean showTime = !showYear && showDate ? true : false;
            return DateUtil.getChartDateFormatterEx(showDate, showMonth, showYear, showTime).format(new Date(point.getDate()));
        }

        @Override
        public Appearance defineAppearance() {
            int color = ((BaseToolbarActivity)getActivity()).getColorById(R.attr.colorAccent);
            Appearance a = new Appearance();
            a.setOutlineColor(color);
            a.setOutlineWidth(lineThickness);
            a.setPrimaryFillColor(0);
            a.setSecondaryFillColor(0);
            return a;
        }
    }

    /**
     * Builds bottom-axis date labels from point indexes. Each label shows only the date parts that
     * changed since the previous label, tracked in the fragment's lastDate.
     */
    private class SmartLabelFormatProvider implements ILabelFormatProvider {
        private int linesCount;

        private ChartTimeFrameContainer timeFrameContainer;

        public SmartLabelFormatProvider(ChartTimeFrameContainer frame) {
            this.timeFrameContainer = frame;
        }

        @Override
        public String getAxisLabel(Axis axis, Double index) {
            List<StockPoint> dataPoints = mStockSeries.getPoints();
            // NaN or no data ends the pass; lastDate is reset so the next label starts a new pass.
            if (Double.isNaN(index) || dataPoints.isEmpty()) {
                lastDate = null;
                return "";
            } else {
                boolean showYear = timeFrameContainer.getChartInterval().crossesYear();
                boolean showMonth = timeFrameContainer.getChartInterval().crossesMonth();
                // Date and time are both shown only for intervals that cross dates but not years.
                boolean showTime = !showYear && timeFrameContainer.getChartInterval().crossesDate() ? true : false;
                boolean showDate = showTime;
                // The index is truncated and clamped into the series, and a negative index also
                // restarts the pass.
                int i = index.intValue();
                if (i < 0) {
                    i = 0;
                    lastDate = null;
                } else if (i >= dataPoints.size()) {
                    i = dataPoints.size() - 1;
                }
                StockPoint point = mStockSeries.getPointAt(i);
                Date date = new Date(point.getDate());
                // A date earlier than the previous label means a new pass has begun, so the
                // comparison starts over.
                if (lastDate != null) {
                    if (date.compareTo(lastDate) < 0) {
                        lastDate = null;
                    }
                }
                // With a previous label, each part stays only if it changed, and the month also
                // needs the gap from the previous label to be under twelve months. Example: two
                // labels on the same day with different minutes show the time only.
                if (lastDate != null) {
                    showYear = showYear && (date.getYear() != lastDate.getYear());
                    showMonth = showMonth
                            && (date.getMonth() != lastDate.getMonth()) && getDiffMonth(lastDate, date) < 12;
                    showDate = showDate && (date.getDate() != lastDate.getDate());
                    showTime = showTime && (date.getHours() != lastDate.getHours() || date.getMinutes() != lastDate.getMinutes());
                }
                String label = DateUtil.getChartDateFormatterEx(showDate, showMonth, showYear, showTime).format(date);
                String result;
                if (lastDate == null) {
                    // The first label is not shown; its width sets how many axis lines fit on screen
                    Paint p = new Paint();
                    float textWidth = p.measureText(label);
                    float textWidthPx = textWidth;
                    // The line count is the display width in density-independent units divided by
                    // the measured label width, minus two. Example: width 1080 at density 3 is
                    // 360; a label 30 wide gives 12, minus 2, so 10.
                    linesCount = (int) ((displayWidth / metrics.density) / textWidthPx) - 2;
                    // This local shadows the field; the axis is changed only when its current
                    // count differs.
                    int linesCount = axis.getLinesCount();
                    if (linesCount != this.linesCount) {
                        axis.setLinesCount(this.linesCount);
                    }
                    result = "";
                } else {
                    result = label;
                }
                lastDate = date;
                return result;
            }
        }

        /**
         * Returns the absolute difference between the calendar years of the two dates.
         */
        private int checkRangeInYears(Date date, Date lastDate) {
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            startDate.setTime(date);
            endDate.setTime(lastDate);
            int diffYear = Math.abs(endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR));
            return diffYear;
        }

        /**
         * Counts whole months from date to lastDate: the year gap times twelve plus the month gap,
         * minus one when the start day of month is later than the end day. Example: same year,
         * start month 0 day 31, end month 2 day 15 gives 2, then 1.
         */
        public int getDiffMonth(Date date, Date lastDate) {
            Calendar startCalendar = getCalendar(date);
            Calendar endCalendar = getCalendar(lastDate);
            int diffYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
            int diffMonth = diffYear * 12 + endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
            if (startCalendar.get(Calendar.DAY_OF_MONTH) > endCalendar.get(Calendar.DAY_OF_MONTH)) {
                diffMonth--;
            }
            return diffMonth;
        }

        /**
         * Builds a calendar in the US locale and the default time zone, set to the given date.
         */
        public Calendar getCalendar(Date date) {
            Calendar cal = Calendar.getInstance(Locale.US);
            cal.setTime(date);
            return cal;
        }
    }

    /**
     * Cycles the series through every StockViewType in declaration order, wrapping from the last
     * to the first, and shows the new type's icon on the tapped button. Example: with three types,
     * ordinal 2 goes back to 0.
     */
    private class ChartTypeChangeListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            StockViewType viewType = mStockSeries.getViewType();
            StockViewType[] types = StockViewType.values();
            StockViewType newType = null;
            if (viewType.ordinal() == types.length - 1) {
                newType = types[0];
            } else {
                newType = types[viewType.ordinal() + 1];
            }
            mStockSeries.setViewType(newType);
            vh.chart.invalidate();
            ((ImageButton) view).setImageResource(newType.getImageResource());
        }
    }
}
