/*
 * Shows the signals of one strategy session in a paged list, with the session's realized and
 * unrealized profit and loss, and lets the user stop the strategy. onActivityCreated looks up the
 * session from the STRATEGY_ID extra and closes the activity if it is not found. Otherwise it
 * builds the adapter over the session's signals and requests page one, and a scroll listener
 * requests further pages as the end of the list comes near. Responses arrive through onMessageOk
 * and onMessageError: signal pages and updates re-sort the list newest first, quotes recompute
 * matching rows, profit and loss updates refresh the header, and stop results show a dialog. The
 * loading flag blocks duplicate page requests and, together with the adapter's emptiness, decides
 * whether the empty label shows.
 */
package com.daltatro.etnamobile.android.fragment.strategy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.adapters.SignalViewHolderAdapter;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.StrategyPLUpdateEntity;
import com.daltatro.etnamobile.android.entities.StrategySession;
import com.daltatro.etnamobile.android.entities.StrategySignal;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.operations.GetSignalsOperation;
import com.daltatro.etnamobile.android.entities.operations.StopStrategyOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseDataFragment;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetSignalsMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.StopStrategyMessage;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class SignalsFragment extends BaseDataFragment {
    /**
     * Session whose signals are shown; it stays null when the extra is missing or the id is
     * unknown, and then the activity is finished.
     */
    private StrategySession strategySession;
    private ScreenViewHolder vh;
    /**
     * True while a page request is outstanding; the scroll listener checks it so that a second
     * request for the same page is not sent.
     */
    private boolean loading;
    /**
     * Number of items before the end of the list at which the next page is requested.
     */
    private static final int DOWNLOAD_IN_ADVANCE = 3;
    /**
     * Page numbers start at 1; this is the page requested when the screen opens.
     */
    private static final int FIRST_PAGE_NUM = 1;
    private SignalViewHolderAdapter signalAdapter;
    private boolean scrollingNow;

    /**
     * These response types are the ones that onMessageOk and onMessageError switch over.
     */
    public SignalsFragment() {
        super(Arrays.asList(ResponseType.QUOTE_UPDATE, ResponseType.GET_SIGNALS_PAGE, ResponseType.SIGNAL_UPDATE,
                ResponseType.STRATEGY_PL, ResponseType.STOP_STRATEGY));
    }

    /**
     * Orders signals newest first by parsed date. Signals that are null or have no parsed date
     * sort after all dated ones, and two such signals compare as equal.
     */
    private Comparator<StrategySignal> signalDateComparator = new Comparator<StrategySignal>() {
        @Override
        public int compare(StrategySignal signal1, StrategySignal signal2) {
            boolean firstIsNull = signal1 == null || signal1.getDateParsed() == null;
            boolean secondIsNull = signal2 == null || signal2.getDateParsed() == null;

            if (firstIsNull && secondIsNull) {
                return 0;
            } else if (firstIsNull) {
                return 1;
            } else if (secondIsNull) {
                return -1;
            }

            // Negating the natural ascending comparison puts the later date first: comparing a
            // later signal with an earlier one gives a negative result.
            return -signal1.getDateParsed().compareTo(signal2.getDateParsed());
        }
    };

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.signals_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        vh = new ScreenViewHolder(getView());
        // The id starts at 0 so the error log has a value even when the extra is absent; a present
        // extra that holds no long gives -1.
        Long id = 0L;

        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("STRATEGY_ID")) {
            id = intent.getLongExtra("STRATEGY_ID", -1);
            strategySession = DataManager.getInstance().getStrategyById(id);
        }

        // This covers both a missing extra and an unknown id, and it returns before anything
        // dereferences the session.
        if (strategySession == null) {
            FlurryAgent.onError("SignalsFragment", "onActivityCreated", "Couldn't find strategySession id=" + id);
            getActivity().finish();
            return;
        }

        getActivity().setTitle(strategySession.getSignalName());

        FlurryAgent.logEvent("Signals screen was opened");

        // The stop menu is only added when the host activity exposes a toolbar.
        if (getActivity() instanceof BaseToolbarActivity) {
            initMenu(((BaseToolbarActivity) getActivity()).getToolbar());
        }

        signalAdapter = new SignalViewHolderAdapter(getActivity(), strategySession.getSignalsBook().getSignals());

        // Loading starts true only when there are no signals yet, so the adapter shows its loading
        // state instead of the empty label appearing at once.
        setLoading(signalAdapter.isEmpty());

        RecyclerView recyclerView = initRecyclerView(vh.signalsList, signalAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle, whether dragging or settling, counts as scrolling.
                scrollingNow = newState != RecyclerView.SCROLL_STATE_IDLE;
            }

            // Loads the next page when the list is scrolled close to its end
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastScrollPosition = layoutManager.findLastVisibleItemPosition();

                int totalItems = signalAdapter.getItemCount();
                int lastIndex = totalItems - 1;
                // Example: with 20 items, lastIndex is 19, so a request fires once the last
                // visible position reaches 19 - 1 - 3 = 15. More signals must also be available,
                // no request may be in flight, and the list must be non-empty, because the first
                // page comes from requestData.
                if (lastScrollPosition + DOWNLOAD_IN_ADVANCE >= lastIndex - 1
                        && strategySession.getSignalsBook().isMoreSignalsAvailable()
                        && !loading
                        && !signalAdapter.isEmpty()) {

                    // Set before sending, so that scroll events during the request do not send
                    // duplicates; it is cleared in updateAdapter or on a connection or server
                    // error.
                    setLoading(true);

                    try {
                        // Pages already loaded are estimated by integer division of the last index
                        // by the configured default page size; the next page is one more than
                        // that.
                        int pagesLoaded = (int) Math.floor(lastIndex / DataManager.getInstance().getApplicationConfigurator().getDefaultOrdersPageSize());
                        int requestedNextPage = pagesLoaded + 1;

                        GetSignalsOperation operation = new GetSignalsOperation(
                                DataManager.getInstance().getmSessionData().getTicket(),
                                DataManager.getInstance().getmSessionData().getUserId(),
                                strategySession.getSession().getId(), requestedNextPage);

                        DataManager.getInstance().sendMessage(new GetSignalsMessage(operation));
                    } catch (NullPointerException ex) {
                        Logger.printToLog(ex);
                    }
                }
            }
        });

        // Request the first page of signals
        requestData();
    }

    @Override
    public void initMenu(Toolbar toolbar) {
        // Only the stop item is handled; other items return false so they are left to other
        // handlers.
        toolbar.inflateMenu(R.menu.stop_strategy_menu);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.stopStrategyButton) {
                    processStopButtonPressed();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Asks for confirmation first, and only the OK button sends the stop request with the session
     * id and a true flag. The result comes back as a STOP_STRATEGY response in onMessageOk or
     * onMessageError.
     */
    private void processStopButtonPressed() {
        alertDialog = AlertBuilder.createAlertWithButtons(getContext(),
                strategySession.getSignalName(),
                getString(R.string.stopStrategyMessageMobile),
                R.string.okMobile,
                R.string.cancelMobile,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            StopStrategyOperation operation = new StopStrategyOperation(
                                    DataManager.getInstance().getmSessionData().getTicket(),
                                    DataManager.getInstance().getmSessionData().getUserId(),
                                    strategySession.getSession().getId(),
                                    true
                            );
                            StopStrategyMessage message = new StopStrategyMessage(operation);

                            DataManager.getInstance().sendMessage(message);

                        } catch (NullPointerException ex) {
                            Logger.printToLog(ex);
                        }
                    }
                });
        alertDialog.show();
    }

    /**
     * Sorts the adapter's list in place newest first, redraws every row and clears the loading
     * flag; it runs for both page responses and single-signal updates.
     */
    private void updateAdapter() {
        Collections.sort(signalAdapter.getDataList(),
                signalDateComparator);
        signalAdapter.notifyDataSetChanged();
        setLoading(false);
    }

    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);
        switch (response.getResponseType()) {
            // After any signal change, quote subscriptions are renewed for the session's signals.
            case SIGNAL_UPDATE:
            case GET_SIGNALS_PAGE:
                updateAdapter();
                DataManager.getInstance().subscribeQuotesForSignals(strategySession);
                break;
            case QUOTE_UPDATE:
                Quote quote = (Quote) response.getResult();
                // Every signal with the quote's security is recalculated, so several signals on
                // one security are each updated; only rows whose calculate returns true are
                // redrawn.
                if (signalAdapter != null && signalAdapter.getDataList() != null && quote.getSecurity() != null) {
                    for (int pos = 0; pos < signalAdapter.getDataList().size(); pos++) {
                        if (signalAdapter.getDataList().get(pos).getSecurity().equals(quote.getSecurity())) {
                            if (signalAdapter.getDataList().get(pos).calculate(quote)) {
                                signalAdapter.notifyItemChanged(pos);
                            }
                        }
                    }
                }
                break;
            case STRATEGY_PL:
                // The view holder is created in onActivityCreated; a profit and loss response that
                // arrives before that is ignored.
                if (vh == null) {
                    return;
                }
                StrategyPLUpdateEntity strategyPLUpdate = (StrategyPLUpdateEntity) response.getResult();
                final Double realizedProfitLoss = strategyPLUpdate.getRealizedProfitLoss();
                final Double unrealizedProfitLoss = strategyPLUpdate.getUnrealizedProfitLoss();

                // Both values use the dollar formatter, and the text colour is chosen by the host
                // activity from the value.
                vh.realizedPL.setText(FieldFormatUtil.getDollarsFormatted(getActivity(), 1, realizedProfitLoss, 2, true));
                vh.realizedPL.setTextColor(((BaseToolbarActivity) getActivity()).getFieldColorByValue(realizedProfitLoss));

                vh.unrealizedPl.setText(FieldFormatUtil.getDollarsFormatted(getActivity(), 1, unrealizedProfitLoss, 2, true));
                vh.unrealizedPl.setTextColor(((BaseToolbarActivity) getActivity()).getFieldColorByValue(unrealizedProfitLoss));
                break;
            // On a successful stop, the dialog's OK button dismisses it and finishes the activity.
            case STOP_STRATEGY:
                alertDialog = AlertBuilder.createSimpleAlert(getContext(),
                        strategySession.getSignalName(),
                        getString(R.string.scannerStrategyWasStoppedMobile),
                        getString(R.string.okMobile),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                alertDialog.dismiss();
                                getActivity().finish();
                            }
                        });
                alertDialog.show();
                break;
        }
    }

    /**
     * Runs through requestData from onActivityCreated and sends the page 1 request only when the
     * session and its inner session exist. The subscription to strategy content below is made
     * either way and is released in onDetach.
     */
    @Override
    protected void onRequestDataAsync() {
        if (strategySession != null && strategySession.getSession() != null) {
            try {
                GetSignalsOperation operation = new GetSignalsOperation(
                        DataManager.getInstance().getmSessionData().getTicket(),
                        DataManager.getInstance().getmSessionData().getUserId(),
                        strategySession.getSession().getId(),
                        FIRST_PAGE_NUM);

                DataManager.getInstance().sendMessage(new GetSignalsMessage(operation));
            } catch (NullPointerException ex) {
                Logger.printToLog(ex);
            }
        }

        DataManager.getInstance().subscribeStrategyContent(strategySession);
    }

    /**
     * Subscribes to quotes for this session's signals; the opposite hook below drops them.
     */
    @Override
    protected void onSubscribeToQuotesAsync() {
        DataManager.getInstance().subscribeQuotesForSignals(strategySession);
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
        DataManager.getInstance().unsubscribeQuotesForSignals();
    }

    /**
     * A lost connection or server error clears loading, so scrolling can request again and the
     * empty label can appear; other error types leave the flag unchanged. A failed stop shows a
     * notice, and the base handler decides the return value.
     */
    @Override
    public boolean onMessageError(Response response) {
        TraderException errorType = TraderException.getById(response.getExceptionCode());
        if (errorType == TraderException.NO_CONNECTION || errorType == TraderException.INTERNAL_SERVER_ERROR) {
            setLoading(false);
        }

        if (ResponseType.STOP_STRATEGY.equals(response.getResponseType())) {
            alertDialog = AlertBuilder.createSimpleAlert(getContext(),
                    strategySession.getSignalName(),
                    getString(R.string.scannerStrategyWasNotStoppedMobile));

            alertDialog.show();
        }

        return super.onMessageError(response);
    }

    /**
     * Releases the strategy content subscription made in onRequestDataAsync.
     */
    @Override
    public void onDetach() {
        DataManager.getInstance().unsubscribeStrategyContent(strategySession);
        super.onDetach();
    }

    /**
     * This needs signalAdapter and vh to exist first. The empty label shows only when the list is
     * empty and nothing is loading.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        signalAdapter.setLoading(loading);

        vh.emptyMessageView.setVisibility(signalAdapter.isEmpty() && !loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds views from the signals_list layout. Both profit and loss fields show the null
     * placeholder until the first STRATEGY_PL response.
     */
    public class ScreenViewHolder {
        private View emptyMessageView;
        private RecyclerView signalsList;
        private TextView realizedPL;
        private TextView unrealizedPl;

        public ScreenViewHolder(View fragmentView) {
            emptyMessageView = fragmentView.findViewById(R.id.emptySignalsLabel);
            signalsList = (RecyclerView) fragmentView.findViewById(R.id.dataList);
            realizedPL = (TextView) fragmentView.findViewById(R.id.realizedPL);
            unrealizedPl = (TextView) fragmentView.findViewById(R.id.unrealizedPl);

            realizedPL.setText(FieldFormatUtil.getNullPrettyValue(getContext()));
            unrealizedPl.setText(FieldFormatUtil.getNullPrettyValue(getContext()));
        }
    }
}
