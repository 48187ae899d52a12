/*
 * Shows live market depth for one security in three lists: bids, asks and recent trades.
 * onMessageOk only raises a dirty flag for a list when a depth or trade response arrives. Three
 * timer tasks, started on subscribe, run on the UI thread; each one whose flag is set pulls fresh
 * data from DataManager into its adapter, clears the flag and refreshes the empty-state label.
 * Unsubscribing cancels the timer and clears the stored depth data, and the next subscribe builds
 * a new timer. Tapping a bid or ask row opens a limit-order trade screen prefilled from that row
 * and the user's settings.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.adapters.MarketDepthBidAskAdapter;
import com.daltatro.etnamobile.android.adapters.MarketDepthTradesAdapter;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.enums.SortOrder;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.interfaces.FragmentOpener;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.views.VerticalItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

public class MarketDepthFragment extends BaseDataFragment implements FragmentOpener<MarketDepthUpdateEntity> {
    /**
     * Row limits passed to the bid and ask adapters and to the trades adapter through
     * setDataListMaxSize.
     */
    private static final int DEPTH_MAX_COUNT = 25;
    private static final int TRADES_MAX_COUNT = 25;

    private ScreenViewHolder vh;

    private MarketDepthBidAskAdapter marketBidAdapter;
    private MarketDepthBidAskAdapter marketAskAdapter;
    private MarketDepthTradesAdapter marketLastAdapter;

    /**
     * Bid rows are ordered by price descending and ask rows ascending, so the highest bid and the
     * lowest ask come first.
     */
    private DepthComparator bidComparator = new DepthComparator(MarketDepthUpdateEntity.SideType.Bid);
    private DepthComparator askComparator = new DepthComparator(MarketDepthUpdateEntity.SideType.Ask);

    private Security security;

    /**
     * Both values are in milliseconds: the delay before the first refresh task fires, and the
     * period every task then repeats at.
     */
    private static final int REFRESH_DELAY = 500;
    private static final int REFRESH_RATE = 500;

    /**
     * Set by onMessageOk and cleared by the matching timer task after it redraws, so any number of
     * updates between two ticks cost one redraw.
     */
    private boolean bidDataNeedsUpdate;
    private boolean askDataNeedsUpdate;
    private boolean tradesDataNeedsUpdate;
    private Timer refreshTimer;
    /**
     * Kept so cancelTimers can cancel each task; it is emptied on cancel so that initTimers builds
     * fresh tasks.
     */
    private List<TimerTask> refreshTimerTasks;

    /**
     * Holds the latest USER_SETTINGS_UPDATE_INTERNAL result and stays null until one arrives;
     * openDataFragment does nothing while it is null.
     */
    protected UserSettings userSettings;

    public MarketDepthFragment() {
        // The three response types passed to the base class are exactly the three that onMessageOk
        // handles.
        super(Arrays.asList(ResponseType.MARKET_DEPTH_UPDATE, ResponseType.MARKET_DEPTH_TRADE, ResponseType.USER_SETTINGS_UPDATE_INTERNAL));
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.market_depth_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        vh = new ScreenViewHolder(getView());

        // Starts with nothing pending, so ticks do no work until a response marks a list dirty.
        bidDataNeedsUpdate = false;
        askDataNeedsUpdate = false;
        tradesDataNeedsUpdate = false;

        Intent intent = getActivity().getIntent();
        // Without this extra, security stays null, and both the depth subscription and trade
        // opening skip their work.
        if (intent.hasExtra("selectedSecurity")) {
            security = (Security) intent.getSerializableExtra("selectedSecurity");
        }
        Quote initQuote = DataManager.getInstance().getQuoteFor(security);
        // One price precision, taken from the security's current quote, is shared by all three
        // adapters.
        int pricePrecision = Quote.getPrecisionFor(initQuote);

        // Each of the three lists gets bottom padding equal to the list divider height.
        int marketsListFooterHeight = getContext().getResources().getDimensionPixelSize(R.dimen.listDividerHeight);

        marketBidAdapter = new MarketDepthBidAskAdapter(getContext(), this, pricePrecision);
        marketBidAdapter.sortAndGroupWith(bidComparator);
        marketBidAdapter.setDataListMaxSize(DEPTH_MAX_COUNT);
        initRecyclerView(vh.bidDataList, marketBidAdapter).setPadding(0, 0, 0, marketsListFooterHeight);
        vh.bidDataList.addItemDecoration(new VerticalItemDecoration(getContext()));

        marketAskAdapter = new MarketDepthBidAskAdapter(getContext(), this, pricePrecision);
        marketAskAdapter.sortAndGroupWith(askComparator);
        marketAskAdapter.setDataListMaxSize(DEPTH_MAX_COUNT);
        initRecyclerView(vh.askDataList, marketAskAdapter).setPadding(0, 0, 0, marketsListFooterHeight);
        vh.askDataList.addItemDecoration(new VerticalItemDecoration(getContext()));

        marketLastAdapter = new MarketDepthTradesAdapter(getContext(), pricePrecision);
        marketLastAdapter.setDataListMaxSize(TRADES_MAX_COUNT);
        initRecyclerView(vh.lastDataList, marketLastAdapter).setPadding(0, 0, 0, marketsListFooterHeight);
        vh.lastDataList.addItemDecoration(new VerticalItemDecoration(getContext()));
    }

    @Override
    protected void onRequestDataAsync() {
        // The USER_SETTINGS_UPDATE_INTERNAL handler stores the settings that openDataFragment
        // needs for its share quantity.
        DataManager.getInstance().getmSettingsData().requestUserSettings();
    }

    @Override
    protected void onSubscribeToQuotesAsync() {
        if (security != null) {
            DataManager.getInstance().subscribeMarketDepth(security);
        }

        // Refresh ticks start with the subscription and stop in onUnsubscribeFromQuotesAsync.
        initTimers();
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
        if (security != null) {
            DataManager.getInstance().unsubscribeMarketDepth(security);
        }

        // The ticks stop and DataManager's depth data is cleared, so a later subscribe does not
        // start from the old depth.
        cancelTimers();
        DataManager.getInstance().clearMarketDepthData();
    }

    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);

        switch (response.getResponseType()) {
            case MARKET_DEPTH_UPDATE:
                MarketDepthUpdateEntity data = (MarketDepthUpdateEntity) response.getResult();
                // Only the side named in the update is marked, and an update for neither side
                // marks nothing. No data is copied here: the timer task later reads the whole side
                // from DataManager.
                if (MarketDepthUpdateEntity.SideType.Bid.equals(data.getSide())) {
                    bidDataNeedsUpdate = true;
                } else if (MarketDepthUpdateEntity.SideType.Ask.equals(data.getSide())) {
                    askDataNeedsUpdate = true;
                }
                break;
            case MARKET_DEPTH_TRADE:
                // On its next tick the trades task takes the patch of new trades from DataManager.
                tradesDataNeedsUpdate = true;
                break;
            case USER_SETTINGS_UPDATE_INTERNAL:
                userSettings = (UserSettings) response.getResult();
                break;
        }
    }

    private void updateNoDataLabel() {
        // The header shows once any of the three lists has rows; while all three are empty, the
        // no-data view shows instead.
        boolean hasData = marketBidAdapter.getItemCount() > 0 || marketAskAdapter.getItemCount() > 0 || marketLastAdapter.getItemCount() > 0;
        vh.noMarketData.setVisibility(hasData ? View.GONE : View.VISIBLE);
        vh.marketDepthHeader.setVisibility(hasData ? View.VISIBLE : View.GONE);
    }

    private void initTimers() {
        // The timer is created lazily, and cancelTimers sets it back to null.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }

        if (refreshTimerTasks == null) {
            refreshTimerTasks = new ArrayList<>();
        }

        // Tasks are built only when the list is empty, so a second call before cancelTimers adds
        // no duplicates.
        if (refreshTimerTasks.isEmpty()) {
            refreshTimerTasks.add(new TimerTask() {
                @Override
                public void run() {
                    // Timer threads must not touch views, so the adapter work is posted to the UI
                    // thread; the flags are read and cleared there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bidDataNeedsUpdate) {
                                // The adapter receives the whole bid side from DataManager each
                                // time and orders it with the bidComparator given in
                                // onActivityCreated.
                                marketBidAdapter.update(DataManager.getInstance().getMarketDepthDataFor(MarketDepthUpdateEntity.SideType.Bid));
                                bidDataNeedsUpdate = false;

                                // The label is recomputed only after a list has actually been
                                // updated.
                                updateNoDataLabel();
                            }
                        }
                    });
                }
            });

            refreshTimerTasks.add(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (askDataNeedsUpdate) {
                                marketAskAdapter.update(DataManager.getInstance().getMarketDepthDataFor(MarketDepthUpdateEntity.SideType.Ask));
                                askDataNeedsUpdate = false;

                                updateNoDataLabel();
                            }
                        }
                    });
                }
            });

            refreshTimerTasks.add(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tradesDataNeedsUpdate) {
                                List<Quote> dataPatch = DataManager.getInstance().getTradesDataPatch();
                                // Trades are incremental: the patch is inserted at position 0, so
                                // the newest trades appear on top. The bid and ask tasks instead
                                // pass a whole side.
                                marketLastAdapter.addAllAndNotify(0, dataPatch);
                                tradesDataNeedsUpdate = false;

                                updateNoDataLabel();
                            }
                        }
                    });
                }
            });
        }

        // Stagger the tasks evenly across one refresh period
        for (int taskIndex = 0; taskIndex < refreshTimerTasks.size(); taskIndex++) {
            TimerTask refreshTimerTask = refreshTimerTasks.get(taskIndex);

            // Scheduling a task that is already scheduled or cancelled, or scheduling on a
            // cancelled Timer, throws IllegalStateException; the exception is swallowed and the
            // loop moves on to the next task.
            try {
                // With three tasks the first runs start at 500, 666 and 833 ms, because 500*1/3
                // and 500*2/3 truncate in integer arithmetic. Each task then repeats every 500 ms,
                // so the three redraws do not land together.
                refreshTimer.schedule(refreshTimerTask,
                        REFRESH_DELAY + REFRESH_RATE * taskIndex / refreshTimerTasks.size(),
                        REFRESH_RATE);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void cancelTimers() {
        // refreshTimerTasks must already exist, which holds once initTimers has run.
        for (TimerTask refreshTimerTask : refreshTimerTasks) {
            refreshTimerTask.cancel();
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        // A cancelled Timer accepts no new tasks and a cancelled TimerTask cannot be rescheduled,
        // so both are dropped and initTimers creates new ones on the next subscribe.
        refreshTimer = null;
        refreshTimerTasks.clear();
    }

    @Override
    public void openDataFragment(MarketDepthUpdateEntity sourceData, Class fragmentData) {
        // Both the security and the user's settings are needed to build the order; until both
        // exist, taps are ignored.
        if (security == null || userSettings == null) {
            return;
        }
        // Tapping a bid row sells at that bid and tapping an ask row buys at that ask; any side
        // other than Bid maps to Buy.
        Side side = MarketDepthUpdateEntity.SideType.Bid.equals(sourceData.getSide())
                ? Side.Sell
                : Side.Buy;

        // The quantity comes from the user's settings, and the price is the tapped row's price on
        // a limit order.
        Integer stocks = userSettings.getStocks();
        Leg leg = new Leg(side, stocks, security);
        Trade tradeData = new Trade(leg);
        tradeData.setOrderType(OrderType.Limit);
        tradeData.setPrice(sourceData.getPrice());

        // QuoteDetailsActivity is told which fragment to show and receives the security and the
        // prefilled trade as extras.
        startActivity(new Intent(getActivity(), QuoteDetailsActivity.class)
                .putExtra("fragmentClassData", TradeFragment.class)
                .putExtra("selectedSecurity", security)
                .putExtra("initTrade", tradeData));
    }

    private class ScreenViewHolder {
        private View noMarketData;
        private View marketDepthHeader;

        private View bidMarketData;
        private View askMarketData;
        private View lastMarketData;


        private RecyclerView bidDataList;
        private RecyclerView askDataList;
        private RecyclerView lastDataList;

        /**
         * Each section layout holds its own list with id dataList, so each lookup is scoped to its
         * section to get three distinct RecyclerViews.
         */
        public ScreenViewHolder(View parent) {
            noMarketData = parent.findViewById(R.id.noMarketData);
            bidMarketData = parent.findViewById(R.id.bidMarketData);
            askMarketData = parent.findViewById(R.id.askMarketData);
            lastMarketData = parent.findViewById(R.id.lastMarketData);
            marketDepthHeader = parent.findViewById(R.id.marketDepthHeader);

            bidDataList = (RecyclerView) bidMarketData.findViewById(R.id.dataList);
            askDataList = (RecyclerView) askMarketData.findViewById(R.id.dataList);
            lastDataList = (RecyclerView) lastMarketData.findViewById(R.id.dataList);
        }
    }

    private class DepthComparator extends SortOrderComparator<MarketDepthUpdateEntity, Double> {
        MarketDepthUpdateEntity.SideType sideType;

        public DepthComparator(MarketDepthUpdateEntity.SideType sideType) {
            this.sideType = sideType;
            // Asks sort ascending and every other side sorts descending, by the price that
            // getField returns.
            setSortOrder(MarketDepthUpdateEntity.SideType.Ask.equals(sideType) ? SortOrder.ASC : SortOrder.DESC);
        }

        @Override
        public Double getField(MarketDepthUpdateEntity baseEntity) {
            return baseEntity.getPrice();
        }
    }
}
