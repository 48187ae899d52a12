/*
 * Shows the option chain of one security and lets the user pick legs to trade. On start it asks
 * for expiration dates, and the GET_EXPIRATIONS answer fills the expiration spinner. Once both
 * spinners have a choice, requestOptions asks for the options. A GET_OPTIONS answer that still
 * matches the current security, expiration and range fills the list and resubscribes to those
 * options' quotes. QUOTE_UPDATE messages move the underlying's last price or refresh one row. The
 * adapter reports picks as OPTION_SELECT and OPTION_DESELECT; they are kept in optionsSelected,
 * drive the trade button, and become AdvancedLeg objects when the ticket opens.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.adapters.ExpirationDatesCustomSpinnerAdapter;
import com.daltatro.etnamobile.android.adapters.OptionChainLayoutAdapter;
import com.daltatro.etnamobile.android.adapters.StrikeRangeSpinnerAdapter;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.entities.Option;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.OptionType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.operations.GetOptionsOperation;
import com.daltatro.etnamobile.android.entities.operations.SecurityOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.fragment.trade.OptionTicketFragmentEx;
import com.daltatro.etnamobile.android.interfaces.DataProcessorEx;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Option chain of the security passed as "selectedSecurity": calls and puts by strike for the
 * chosen expiration and strike range. Tapping an ask or bid picks a leg (Buy or SellShort); the
 * trade button opens the option ticket with the picked legs.
 */
public class OptionChainFragment extends BaseDataFragment implements DataProcessorEx<OptionChainFragment.OptionInfo> {

    /**
     * Read from the intent extra; if the extra is absent it stays null, and then requestOptions
     * and onMessageOk return without doing anything.
     */
    private Security security;
    /**
     * Null until the expiration spinner first reports a selection; a change to another expiration
     * clears the picked legs.
     */
    private Expiration selectedExpiration;
    /**
     * Compared with equals against the range carried by each options answer, so answers for an
     * earlier range are dropped.
     */
    private Integer selectedRange;
    /**
     * Handed to the adapter as well. Insertion order is kept, so ticket legs follow the order of
     * the taps. OptionInfo equality is on security and side, so picking the same ask twice still
     * holds one entry.
     */
    private final Set<OptionInfo> optionsSelected = new LinkedHashSet<>();

    private OptionChainLayoutAdapter adapter;
    private ExpirationDatesCustomSpinnerAdapter expirationAdapter;
    private StrikeRangeSpinnerAdapter rangeAdapter;
    /**
     * Built in onActivityCreated; updateTradeButton and requestOptions dereference it, so they
     * must not run before that.
     */
    private ScreenViewHolder vh;

    public OptionChainFragment() {
        super(Arrays.asList(ResponseType.GET_EXPIRATIONS, ResponseType.GET_OPTIONS, ResponseType.QUOTE_UPDATE));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.option_chain_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the view that onCreateView inflated, which is why the holder is built
        // here and not in the constructor.
        vh = new ScreenViewHolder(getView());

        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("selectedSecurity")) {
            security = (Security) intent.getSerializableExtra("selectedSecurity");
        }

        // Passing this as the DataProcessorEx sends the adapter's select and deselect events back
        // to processData.
        adapter = new OptionChainLayoutAdapter(getContext(), optionsSelected, this);
        // Rows split into below and above the underlying's last price once it is known.
        adapter.updateLast(DataManager.getInstance().getQuoteFor(security));
        initRecyclerView(vh.dataList, adapter);

        // Starts empty and is filled only by a GET_EXPIRATIONS answer.
        expirationAdapter = new ExpirationDatesCustomSpinnerAdapter(getContext(), new ArrayList<Expiration>());
        vh.expirationPicker.setAdapter(expirationAdapter);
        vh.expirationPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Expiration expiration = expirationAdapter.getItem(position);
                // Picked legs belong to one expiration, so another expiration starts a new pick.
                if (selectedExpiration != null && !selectedExpiration.equals(expiration)) {
                    optionsSelected.clear();
                    updateTradeButton();
                }
                // Assigned before requestOptions because that method reads the field.
                selectedExpiration = expiration;
                // Android spinners also report their first selection without a tap, so the first
                // loaded expiration already triggers a request.
                requestOptions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Near the money, more, and all strikes (0).
        UserSettings settings = AccountInfoStoreManager.getUserSettings();
        // Three choices in this order; for example, near-money 5 and more 10 give the items 5, 10,
        // 0.
        rangeAdapter = new StrikeRangeSpinnerAdapter(getContext(),
                Arrays.asList(settings.getStrikeRangeNearMoney(), settings.getStrikeRangeMore(), 0));
        rangeAdapter.setUserSettings(settings);
        vh.rangePicker.setAdapter(rangeAdapter);
        vh.rangePicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // If no expiration is chosen yet, requestOptions returns, so whichever spinner
                // selects second sends the first request.
                selectedRange = rangeAdapter.getItem(position);
                requestOptions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        vh.tradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionTicket();
            }
        });
        // The set is still empty here, so the button starts disabled.
        updateTradeButton();
    }

    @Override
    protected void onRequestDataAsync() {
        // The answer arrives as GET_EXPIRATIONS in onMessageOk.
        DataManager.getInstance().getmExpirationData().requestExpirationDatesFor(security);
    }

    @Override
    protected void onSubscribeToQuotesAsync() {
        if (security != null) {
            DataManager.getInstance().getmQuoteData().subscribeToQuotes(security);
        }
        // This can run before onActivityCreated has created the adapter, hence the null check.
        if (adapter != null) {
            DataManager.getInstance().getmOptionData().reSubscribeToQuotes(adapter.getDataList());
        }
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
        if (security != null) {
            DataManager.getInstance().getmQuoteData().unsubscribeFromQuotes(security);
        }
        // Called without arguments, so every option quote subscription of the option data is
        // dropped, not just the listed ones.
        DataManager.getInstance().getmOptionData().unsubscribeFromQuotes();
    }

    private void requestOptions() {
        // All three keys are needed for a request; a missing one is simply waited for, since each
        // spinner callback calls this again.
        if (security == null || selectedExpiration == null || selectedRange == null) {
            return;
        }
        // Hidden again only by a matching GET_OPTIONS answer or by an empty expirations list.
        vh.progress.setVisibility(View.VISIBLE);
        DataManager.getInstance().getmOptionData().requestOptions(security, selectedExpiration, selectedRange);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);
        // Skips all view work once the fragment is detached, and skips any work while no security
        // was passed.
        if (!isAdded() || security == null) {
            return;
        }
        switch (response.getResponseType()) {
            case GET_EXPIRATIONS:
                // A cached answer carries no message; a server answer may be for another security.
                if (response.getMessage() != null
                        && !security.getId().equals(((SecurityOperation) response.getMessage().getData()).getSecurityId())) {
                    // A server answer for another security leaves the spinner unchanged.
                    break;
                }
                List<Expiration> expirations = (List<Expiration>) response.getResult();
                expirationAdapter.clear();
                expirationAdapter.addAll(expirations);
                expirationAdapter.notifyDataSetChanged();
                // With no expirations the spinner has nothing to select, so no options request
                // will come to hide the progress; it is hidden here.
                if (expirations.isEmpty()) {
                    vh.progress.setVisibility(View.GONE);
                    vh.noDataMessage.setVisibility(View.VISIBLE);
                }
                break;
            case GET_OPTIONS:
                GetOptionsOperation operation = (GetOptionsOperation) response.getMessage().getData();
                // Answers are matched on all three keys. For example, if the range changes from 5
                // to 10 before the answer for 5 arrives, that answer is dropped and the list waits
                // for the one for 10.
                if (!security.getId().equals(operation.getSecurityId())
                        || !operation.getExpiration().equals(selectedExpiration)
                        || !operation.getRange().equals(selectedRange)) {
                    break;
                }
                List<Option> options = (List<Option>) response.getResult();
                adapter.update(options);
                vh.progress.setVisibility(View.GONE);
                vh.noDataMessage.setVisibility(options.isEmpty() ? View.VISIBLE : View.GONE);
                // Moves the quote subscriptions to the options now shown.
                DataManager.getInstance().getmOptionData().reSubscribeToQuotes(options);
                break;
            case QUOTE_UPDATE:
                Quote quote = (Quote) response.getResult();
                // A quote for the underlying only moves the last price; break skips the row
                // search.
                if (security.equals(quote.getSecurity())) {
                    adapter.updateLast(quote);
                    break;
                }
                // Stops at the first row whose call or put has the quote's security, and redraws
                // only that row. The || means the put is not checked when the call matches.
                for (int i = 0; i < adapter.getDataList().size(); i++) {
                    Option option = adapter.getDataList().get(i);
                    if (updateQuote(option.getCall(), quote) || updateQuote(option.getPut(), quote)) {
                        adapter.notifyDataItemChanged(i);
                        break;
                    }
                }
                break;
        }
    }

    private boolean updateQuote(Option.OptionType optionType, Quote quote) {
        // A null optionType means the strike has no call or no put on that side, so nothing is
        // updated.
        if (optionType != null && optionType.getSecurity().equals(quote.getSecurity())) {
            optionType.setQuote(quote);
            return true;
        }
        return false;
    }

    @Override
    public Collection<Op> operations() {
        // Only these two operations are routed to processData.
        return Arrays.asList(Op.OPTION_SELECT, Op.OPTION_DESELECT);
    }

    @Override
    public void processData(Op operation, OptionInfo optionInfo) {
        switch (operation) {
            case OPTION_SELECT:
                // Adding an equal entry again has no effect, and remove works with a new
                // OptionInfo instance because equality uses only security and side.
                optionsSelected.add(optionInfo);
                break;
            case OPTION_DESELECT:
                optionsSelected.remove(optionInfo);
                break;
        }
        // Runs after every pick or unpick so that the button is enabled exactly while the set is
        // non-empty.
        updateTradeButton();
    }

    private void updateTradeButton() {
        vh.tradeButton.setEnabled(!optionsSelected.isEmpty());
    }

    /**
     * Opens the option ticket with one leg per picked option, of the user's default options
     * quantity.
     */
    private void openOptionTicket() {
        // Every leg gets the same quantity, taken from the user's options setting.
        int quantity = AccountInfoStoreManager.getUserSettings().getOptions();
        List<AdvancedLeg> legs = new ArrayList<>();
        for (OptionInfo info : optionsSelected) {
            // The leg's security and quote come from the call or the put of the strike, as the
            // picked type says.
            Option.OptionType optionType = info.getOptionType() == OptionType.Call ? info.getOption().getCall() : info.getOption().getPut();
            AdvancedLeg leg = new AdvancedLeg(info.getSide(), quantity, optionType.getSecurity(), info.getOptionType(),
                    info.getOption().getStrike(), optionType.getQuote());
            // All legs share one expiration, which holds because picks are cleared whenever the
            // expiration changes.
            leg.setExpiration(selectedExpiration);
            legs.add(leg);
        }

        // Opens the option ticket inside QuoteDetailsActivity with its quote details hidden,
        // passing the underlying and a Trade built from the legs.
        startActivity(new Intent(getActivity(), QuoteDetailsActivity.class)
                .putExtra("fragmentClassData", OptionTicketFragmentEx.class)
                .putExtra("quoteDetailsVisible", false)
                .putExtra("selectedSecurity", security)
                .putExtra("initTrade", new Trade(security, legs)));
    }

    /**
     * One picked leg: the option's call or put, and the side. Equal when they name the same
     * security and side.
     */
    public static class OptionInfo {
        private final Option option;
        private final OptionType optionType;
        private final Side side;

        public OptionInfo(Option option, OptionType optionType, Side side) {
            this.option = option;
            this.optionType = optionType;
            this.side = side;
        }

        public Option getOption() {
            return option;
        }

        public OptionType getOptionType() {
            return optionType;
        }

        public Side getSide() {
            return side;
        }

        /**
         * Returns null when the strike has no contract of the picked type.
         */
        private Security getSecurity() {
            Option.OptionType type = optionType == OptionType.Call ? option.getCall() : option.getPut();
            return type != null ? type.getSecurity() : null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OptionInfo that = (OptionInfo) o;
            Security security = getSecurity();
            // The Option and OptionType themselves are not compared. For example, a Buy and a
            // SellShort on the same call are two entries, and two Buys on it are one.
            return side == that.side && (security != null ? security.equals(that.getSecurity()) : that.getSecurity() == null);
        }

        @Override
        public int hashCode() {
            Security security = getSecurity();
            // Uses the same two values as equals, 31 * security hash + side hash, with 0 for a
            // null part, so equal entries share a hash.
            return 31 * (security != null ? security.hashCode() : 0) + (side != null ? side.hashCode() : 0);
        }
    }

    /**
     * Looks up the screen's views once; its fields are read directly by the fragment.
     */
    public class ScreenViewHolder {
        private Spinner expirationPicker;
        private Spinner rangePicker;
        private RecyclerView dataList;
        private View progress;
        private View noDataMessage;
        private View tradeButton;

        public ScreenViewHolder(View view) {
            expirationPicker = (Spinner) view.findViewById(R.id.optionExpirationDate);
            rangePicker = (Spinner) view.findViewById(R.id.strikeRangePicker);
            dataList = (RecyclerView) view.findViewById(R.id.dataList);
            progress = view.findViewById(R.id.progress);
            noDataMessage = view.findViewById(R.id.noDataMessage);
            tradeButton = view.findViewById(R.id.tradeButton);
        }
    }
}
