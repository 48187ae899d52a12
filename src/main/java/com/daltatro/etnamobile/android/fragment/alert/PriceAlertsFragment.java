/*
 * Shows the user's price alerts for one filter tab (active, triggered, all or other) and keeps
 * their live quotes current. Changing the radio selection clears the list, shows loading and asks
 * the shared price alert data for that tab type. The tab comes back as a
 * PRICE_ALERTS_TAB_UPDATE_INTERNAL response, which is kept only if it still matches the checked
 * button; it then fills the adapter and renews quote subscriptions. QUOTE_UPDATE responses patch
 * matching alerts in place, and tapping an alert opens the quote details screen. The view holder
 * and adapter are built in onActivityCreated, and the message handlers and setLoading use both.
 */
package com.daltatro.etnamobile.android.fragment.alert;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.adapters.PriceAlertLayoutAdapter;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.alert.PriceAlertTab;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseSearchableFragment;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class PriceAlertsFragment extends BaseSearchableFragment implements DataProcessor<PriceAlert> {

    private PriceAlertLayoutAdapter adapter;
    private ScreenViewHolder vh;

    /**
     * Last tab received that matched the checked button. It stays null until one arrives, and it
     * decides which alerts get quote subscriptions.
     */
    private PriceAlertTab alertTab;

    public PriceAlertsFragment() {
        super(Arrays.asList(ResponseType.QUOTE_UPDATE, ResponseType.ALERT_UPDATE, ResponseType.GET_PRICE_ALERTS,
                ResponseType.PRICE_ALERTS_TAB_UPDATE_INTERNAL, ResponseType.GET_PRICE_ALERT_BY_ID,
                ResponseType.GET_SECURITY_BY_ID));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.price_alerts_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        vh = new ScreenViewHolder(getView());

        adapter = new PriceAlertLayoutAdapter(getContext(), new ArrayList<>(), this);
        // The sort rule is set before any alert list reaches the adapter.
        adapter.sortWith(new PriceAlert.Comparator());
        initRecyclerView(vh.alertsList, adapter);

        // The default button is checked before the listener is attached, so this first selection
        // does not log an event or start a reload.
        vh.filterAlertGroup.check(R.id.activeAlertsButton);
        vh.filterAlertGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                FlurryAgent.logEvent(getFlurryLogStrByCheckedButton(i));
                // The old tab's rows are removed and loading is turned on before the request. This
                // keeps stale alerts and the empty label off screen until the new tab arrives.
                adapter.clearAndNotify();
                setLoading(true);
                requestData();
            }
        });
    }

    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);

        switch (response.getResponseType()) {
            case QUOTE_UPDATE:
                Quote updatedQuote = (Quote) response.getResult();

                // The whole list is scanned with no early exit, so several alerts on the same
                // security all receive the new quote and each of their rows is refreshed.
                for (int i = 0; i < adapter.getDataList().size(); i++) {
                    PriceAlert alert = adapter.getDataItem(i);
                    if (updatedQuote.getSecurity().equals(alert.getTrigger().getSecurity())) {
                        alert.getTrigger().setQuote(updatedQuote);
                        adapter.notifyDataItemChanged(i);
                    }
                }
                break;
            case PRICE_ALERTS_TAB_UPDATE_INTERNAL:
                PriceAlertTab updatedTab = (PriceAlertTab) response.getResult();
                // Tabs that no longer match the checked button are dropped. For example, if the
                // user switches from ACTIVE to TRIGGERED before the ACTIVE tab arrives, that late
                // ACTIVE tab is ignored.
                if (updatedTab.getType().equals(getPriceAlertTabTypeByCheckedButton(vh.filterAlertGroup.getCheckedRadioButtonId()))) {
                    alertTab = updatedTab;
                    updateAlertsList();
                }
                break;
        }
    }

    @Override
    public boolean onMessageError(Response response) {
        TraderException exception = TraderException.getById(response.getExceptionCode());
        // A missing connection while loading a tab, or an internal server error on any request,
        // ends loading and is reported as handled. If the list is empty, the empty-tab message
        // then appears.
        if ((response.getResponseType() == ResponseType.GET_PRICE_ALERTS && exception == TraderException.NO_CONNECTION)
                || exception == TraderException.INTERNAL_SERVER_ERROR) {
            setLoading(false);
            return true;
        }

        // A REST client failure on fetching a single alert is answered by reloading the current
        // tab instead of going to the base handling.
        if (response.getResponseType() == ResponseType.GET_PRICE_ALERT_BY_ID
                && exception == TraderException.REST_CLIENT_EXCEPTION) {
            requestData();
            return true;
        }

        return super.onMessageError(response);
    }

    @Override
    protected void requestData() {
        super.requestData();
        // The tab type comes from the button checked at call time. This throws if no known button
        // is checked.
        DataManager.getInstance().getmPriceAlertData().request(getPriceAlertTabTypeByCheckedButton(vh.filterAlertGroup.getCheckedRadioButtonId()));
    }

    @Override
    protected void onSubscribeToQuotesAsync() {
        // Only the ALL and ACTIVE tabs resubscribe to quotes. Triggered and other tabs, or a null
        // tab, get no live prices.
        if (alertTab != null && (alertTab.getType().equals(PriceAlertTab.Type.ALL) || alertTab.getType().equals(PriceAlertTab.Type.ACTIVE))) {
            DataManager.getInstance().getmPriceAlertData().reSubscribeToQuotes(alertTab.getPriceAlerts());
        }
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
        DataManager.getInstance().getmPriceAlertData().unsubscribeFromQuotes();
    }

    @Override
    public void processData(Op op, PriceAlert item) {
        switch (op) {
            case ALERT_DETAILS:
                // The alert, its security and the fragment class to show are passed as extras to
                // the details activity.
                startActivity(new Intent(getActivity(), QuoteDetailsActivity.class)
                        .putExtra("PRICE_ALERT_DATA", item)
                        .putExtra("selectedSecurity", item.getTrigger().getSecurity())
                        .putExtra("fragmentClassData", PriceAlertDetailsFragment.class));
                break;
        }
    }

    /**
     * A null tab clears the list. Subscriptions are renewed next, and loading is switched off last
     * so the empty-label check sees the updated list.
     */
    private void updateAlertsList() {
        if (alertTab != null) {
            adapter.update(alertTab.getPriceAlerts());
        } else {
            adapter.clearAndNotify();
        }
        subscribeToQuotes();
        setLoading(false);
    }

    /**
     * Maps the radio button id to a tab type. Any other id, such as the -1 returned when nothing
     * is checked, throws.
     */
    private PriceAlertTab.Type getPriceAlertTabTypeByCheckedButton(int checkedId) {
        switch (checkedId) {
            case R.id.activeAlertsButton:
                return PriceAlertTab.Type.ACTIVE;
            case R.id.triggeredAlertsButton:
                return PriceAlertTab.Type.TRIGGERED;
            case R.id.allAlertsButton:
                return PriceAlertTab.Type.ALL;
            case R.id.otherAlertsButton:
                return PriceAlertTab.Type.OTHER;
             default:
                 throw new RuntimeException("Unknown PriceAlert Tab requested!");
        }
    }

    private String getFlurryLogStrByCheckedButton(int checkedId) {
        switch (checkedId) {
            case R.id.activeAlertsButton:
                return "Price Alerts tab ACTIVE showed";
            case R.id.triggeredAlertsButton:
                return "Price Alerts tab TRIGGERED showed";
            case R.id.allAlertsButton:
                return "Price Alerts tab ALL showed";
            case R.id.otherAlertsButton:
                return "Price Alerts tab OTHER showed";
            default:
                return "Price Alerts tab UNKNOWN button pressed";
        }
    }

    /**
     * The nested choice falls through to the generic no-alerts text for the ALL button or any
     * unmatched id.
     */
    private String getNoAlertsMessage(int checkedId) {
        return getActivity().getResources().getString(checkedId == R.id.activeAlertsButton ? R.string.noActiveAlertsMobile :
                checkedId == R.id.otherAlertsButton ? R.string.noOtherAlertsMobile :
                        checkedId == R.id.triggeredAlertsButton ? R.string.noTriggeredAlertsMobile :
                                R.string.noAlertsMobile);
    }

    /**
     * The adapter always gets the loading flag, but the label is touched only while the fragment
     * is added, because the message lookup needs the activity. Example: an empty adapter with
     * isLoading false shows the tab's message, while isLoading true hides it.
     */
    public void setLoading(boolean isLoading) {
        adapter.setLoading(isLoading);

        if (isAdded()) {
            boolean noData = adapter.isEmpty() && !isLoading;
            if (noData) {
                vh.emptyAlertsLabel.setText(getNoAlertsMessage(vh.filterAlertGroup.getCheckedRadioButtonId()));
            }

            vh.emptyAlertsLabel.setVisibility(noData ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Looks up the screen's list, filter group and empty label once from the fragment's root view.
     */
    private class ScreenViewHolder {

        private RecyclerView alertsList;
        private RadioGroup filterAlertGroup;
        private TextView emptyAlertsLabel;

        public ScreenViewHolder(View root) {
            alertsList = (RecyclerView) root.findViewById(R.id.dataList);
            filterAlertGroup = (RadioGroup) root.findViewById(R.id.filterAlertGroup);
            emptyAlertsLabel = (TextView) root.findViewById(R.id.emptyAlertsLabel);
        }
    }
}
