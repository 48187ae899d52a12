/*
 * Shows one price alert, taken from the intent extra, as a list of detail fields with toolbar
 * actions to modify, start or stop it. After setup the alert is refetched by id. Its quote is
 * requested when missing, and each QUOTE_UPDATE for its security is attached to the trigger before
 * the list is rebuilt from getDetailsFields. The toolbar menu is rebuilt whenever a new copy of
 * the alert arrives, so the actions offered follow its current status. Modify opens an activity
 * that hosts CreatePriceAlertFragment with the same extras; start and stop send a copy of the
 * alert with the new status.
 */
package com.daltatro.etnamobile.android.fragment.alert;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.adapters.BaseViewHolderAdapter;
import com.daltatro.etnamobile.android.adapters.FieldViewHolderAdapter;
import com.daltatro.etnamobile.android.entities.Field;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.alert.PriceAlertTab;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseDataFragment;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class PriceAlertDetailsFragment extends BaseDataFragment {

    /**
     * Created empty and refilled through updateAdapter each time the alert or its quote changes.
     */
    private BaseViewHolderAdapter<FieldViewHolderAdapter.FieldViewHolder, Field> mDetailsAdapter;

    /**
     * Null only when the intent lacked the extra, in which case the activity is finished and every
     * handler skips its work.
     */
    private PriceAlert priceAlert;

    public PriceAlertDetailsFragment() {
        super(Arrays.asList(ResponseType.QUOTE_UPDATE, ResponseType.PRICE_ALERTS_TAB_UPDATE_INTERNAL, ResponseType.GET_PRICE_ALERT_BY_ID,
                ResponseType.CREATE_PRICE_ALERT, ResponseType.MODIFY_PRICE_ALERT));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_position_details_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.alertMobile);

        FlurryAgent.logEvent("Price Alert details screen was opened");

        Intent intent = getActivity().getIntent();

        if (intent.hasExtra("PRICE_ALERT_DATA")) {
            priceAlert = (PriceAlert) intent.getSerializableExtra("PRICE_ALERT_DATA");
        }

        if (priceAlert == null) {
            getActivity().finish();
        } else {
            // Reuses the order position layouts; the list starts empty until the refreshed alert
            // or its quote arrives.
            mDetailsAdapter = new FieldViewHolderAdapter(getActivity(), new ArrayList<Field>(), R.layout.order_position_detailed_field_row, true);

            initRecyclerView(R.id.dataList, mDetailsAdapter);
            updateMenu();
        }
    }

    private void updateMenu() {
        // The menu can only be built when the host activity exposes a toolbar.
        if (getActivity() instanceof BaseToolbarActivity) {
            initMenu(((BaseToolbarActivity) getActivity()).getToolbar());
        }
    }

    @Override
    public void initMenu(Toolbar toolbar) {
        // The menu is cleared first so repeated calls from updateMenu do not stack duplicate
        // items.
        toolbar.getMenu().clear();
        if (priceAlert != null) {
            toolbar.setOnMenuItemClickListener(new AlertsMenuClickListener());
            //modify, start and stop buttons are shown only when actions are available for the alert
            if (priceAlert.isActionAvailable()) {
                // Modify is offered whenever actions are available; stop is added only for New
                // alerts and start only for Stopped ones, so any other status shows modify alone.
                toolbar.inflateMenu(R.menu.modify_alert_menu);
                switch (priceAlert.getType()) {
                    case New:
                        toolbar.inflateMenu(R.menu.stop_alert_menu);
                        break;
                    case Stopped:
                        toolbar.inflateMenu(R.menu.start_alert_menu);
                        break;
                }
            }
        }
        super.initMenu(toolbar);
    }

    @Override
    public void onMessageOk(Response message) {
        super.onMessageOk(message);

        switch (message.getResponseType()) {
            case QUOTE_UPDATE:
                Quote quote = (Quote) message.getResult();

                // Only quotes for the alert's own security are attached to the trigger, then the
                // detail rows are rebuilt with them.
                if (priceAlert != null && quote.getSecurity().equals(priceAlert.getTrigger().getSecurity())) {
                    priceAlert.getTrigger().setQuote(quote);
                    updateAdapter(mDetailsAdapter, priceAlert.getDetailsFields(getActivity()));
                }
                break;
            case GET_PRICE_ALERT_BY_ID:
                PriceAlert tmpPriceAlert = (PriceAlert) message.getResult();

                if (priceAlert != null && priceAlert.getId().equals(tmpPriceAlert.getId())) {
                    priceAlert = tmpPriceAlert;

                    // Without a quote the rows wait for the requested QUOTE_UPDATE to render;
                    // otherwise they render at once.
                    if (priceAlert.getTrigger().getQuote() == null) {
                        DataManager.getInstance().getmQuoteData().requestQuoteFor(priceAlert.getTrigger().getSecurity());
                    } else {
                        updateAdapter(mDetailsAdapter, priceAlert.getDetailsFields(getContext()));
                    }

                    // The menu is rebuilt because the refreshed alert may have a different status
                    // or action availability.
                    updateMenu();
                }
                break;
            case PRICE_ALERTS_TAB_UPDATE_INTERNAL:
                PriceAlertTab priceAlertTab = (PriceAlertTab) message.getResult();
                if (priceAlert != null && priceAlertTab.getType().getStatuses().contains(priceAlert.getType())) {
                    // A non-empty tab covering this status refetches the alert; an empty one
                    // clears the rows and rebuilds the menu.
                    if (!priceAlertTab.getPriceAlerts().isEmpty()) {
                        requestData();
                    } else {
                        updateAdapter(mDetailsAdapter, new ArrayList<Field>());
                        updateMenu();
                    }
                }
                break;
        }
    }

    @Override
    protected void onRequestDataAsync() {
        if (priceAlert != null) {
            DataManager.getInstance().getmPriceAlertData().requestPriceAlertByID(priceAlert.getId());
        }
    }


    @Override
    protected void onSubscribeToQuotesAsync() {
        if (priceAlert != null) {
            DataManager.getInstance().getmQuoteData().subscribeToQuotes(priceAlert.getTrigger().getSecurity());
        }
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
        if (priceAlert != null) {
            DataManager.getInstance().getmQuoteData().unsubscribeFromQuotes(priceAlert.getTrigger().getSecurity());
        }
    }

    private void launchModifyAlertScreen() {
        // The extra keys match the ones CreatePriceAlertFragment reads, and fragmentClassData
        // names the fragment the new activity hosts.
        startActivity(new Intent(getActivity(), QuoteDetailsActivity.class)
                .putExtra("selectedSecurity", priceAlert.getTrigger().getSecurity())
                .putExtra("PRICE_ALERT_DATA", priceAlert)
                .putExtra("fragmentClassData", CreatePriceAlertFragment.class));
    }

    private class AlertsMenuClickListener implements Toolbar.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.modifyAlertBtn:
                    launchModifyAlertScreen();
                    return true;
                case R.id.startAlertBtn:
                    // A copy of the alert with status New is sent together with its unchanged
                    // trigger; the screen only refreshes when later responses arrive.
                    PriceAlert newAlert = new PriceAlert(priceAlert, PriceAlert.Status.New);
                    DataManager.getInstance().sendCreateOrModifyPriceAlert(newAlert, newAlert.getTrigger());
                    return true;
                case R.id.stopAlertBtn:
                    newAlert = new PriceAlert(priceAlert, PriceAlert.Status.Stopped);
                    DataManager.getInstance().sendCreateOrModifyPriceAlert(newAlert, newAlert.getTrigger());
                    return true;
                default:
                    return false;
            }
        }
    }

}
