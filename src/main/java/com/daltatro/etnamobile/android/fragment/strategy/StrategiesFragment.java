/*
 * Lists the user's active strategy sessions, sorted newest first, and opens the signals screen for
 * a tapped session. The adapter is filled from DataManager's active strategies when the view is
 * created. GET_STRATEGIES and STRATEGY_UPDATE responses refill it from the same source, while a
 * failed strategies request empties it. Every refill goes through the overridden updateAdapter,
 * which hides the spinner and shows the empty label when nothing is listed. This screen shows no
 * quotes, so both quote hooks are empty.
 */
package com.daltatro.etnamobile.android.fragment.strategy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.adapters.BaseViewHolderAdapter;
import com.daltatro.etnamobile.android.adapters.StrategyViewHolderAdapter;
import com.daltatro.etnamobile.android.entities.StrategySession;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseDataFragment;
import com.daltatro.etnamobile.android.interfaces.FragmentOpener;
import com.daltatro.etnamobile.android.managers.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class StrategiesFragment extends BaseDataFragment implements FragmentOpener<StrategySession> {
    private ScreenViewHolder vh;

    private BaseViewHolderAdapter<StrategyViewHolderAdapter.StrategyViewHolder, StrategySession> strategyAdapter;

    /**
     * Newest creation date first; sessions that are null or have no creation date sort last, and
     * two such sessions compare as equal.
     */
    private Comparator<StrategySession> strategyDateComparator = new Comparator<StrategySession>() {
        @Override
        public int compare(StrategySession strategySessionEntity1, StrategySession strategySessionEntity2) {
            boolean firstNotNull = strategySessionEntity1 != null && strategySessionEntity1.getCreateDate() != null;
            boolean secondNotNull = strategySessionEntity2 != null && strategySessionEntity2.getCreateDate() != null;

            if (!firstNotNull && !secondNotNull) {
                return 0;
            } else if (!firstNotNull) {
                return 1;
            } else if (!secondNotNull) {
                return -1;
            }

            return -strategySessionEntity1.getCreateDate().compareTo(strategySessionEntity2.getCreateDate());
        }
    };

    public StrategiesFragment() {
        super(Arrays.asList(ResponseType.GET_STRATEGIES, ResponseType.STRATEGY_UPDATE));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.strategies_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        vh = new ScreenViewHolder(getView());
        strategyAdapter = new StrategyViewHolderAdapter(getActivity(), DataManager.getInstance().getActiveStrategies(), this);
        // The initial list is sorted here with the date comparator before it is attached to the
        // list view.
        strategyAdapter.sort(strategyDateComparator);

        initRecyclerView(vh.strategiesList, strategyAdapter);
        // Unless strategies are already known, the spinner stays until a strategies response or a
        // load error arrives.
        showProgress(strategyAdapter.isEmpty());
    }

    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);

        switch (response.getResponseType()){
            case GET_STRATEGIES:
            case STRATEGY_UPDATE:
                updateAdapter(strategyAdapter, DataManager.getInstance().getActiveStrategies());
                break;
        }
    }

    @Override
    protected void onRequestDataAsync() {
        // The returned list is ignored here; the adapter is refilled only when a GET_STRATEGIES or
        // STRATEGY_UPDATE response arrives.
        DataManager.getInstance().getActiveStrategies();
    }

    @Override
    public boolean onMessageError(Response response) {
        TraderException.getById(response.getExceptionCode());

        switch (response.getResponseType()){
            case GET_STRATEGIES:
                // On a load failure the list is emptied, so the spinner is replaced by the empty
                // label rather than staying forever.
                updateAdapter(strategyAdapter, new ArrayList<StrategySession>());
                break;
        }

        return super.onMessageError(response);
    }

    /**
     * Every refill, whether after success or failure, hides the spinner; showProgress(false) then
     * shows the empty label if no strategies remain.
     */
    @Override
    protected <VH extends RecyclerView.ViewHolder, T> void updateAdapter(BaseViewHolderAdapter<VH, T> adapter, List<T> dataList) {
        super.updateAdapter(adapter, dataList);

        showProgress(false);
    }

    /**
     * Opens DetailsActivity hosting SignalsFragment and passes the session id under STRATEGY_ID,
     * which SignalsFragment reads to look up the session.
     */
    @Override
    public void openDataFragment(StrategySession data, Class dataFragmentClass) {
        Long strategyId = data.getSession().getId();
        startActivity(new Intent(getActivity(), DetailsActivity.class)
                .putExtra("fragmentClassData", SignalsFragment.class)
                .putExtra("STRATEGY_ID", strategyId));
    }

    @Override
    protected void onSubscribeToQuotesAsync() {

    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {

    }

    /**
     * The empty label is hidden first and stays hidden while the spinner shows. Once the spinner
     * is hidden, the label shows only when the adapter exists and is empty.
     */
    private void showProgress(boolean visible) {
        vh.emptyMessageView.setVisibility(View.GONE);
        vh.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (!visible) {
            boolean isEmptyAdapter = strategyAdapter != null && strategyAdapter.isEmpty();
            vh.emptyMessageView.setVisibility(isEmptyAdapter ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds views from the strategies_list layout.
     */
    public class ScreenViewHolder {
        private View emptyMessageView;
        private RecyclerView strategiesList;
        private ProgressBar progressBar;

        public ScreenViewHolder(View fragmentView) {
            emptyMessageView = fragmentView.findViewById(R.id.emptyStrategiesLabel);
            strategiesList = (RecyclerView) fragmentView.findViewById(R.id.dataList);
            progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        }
    }
}
