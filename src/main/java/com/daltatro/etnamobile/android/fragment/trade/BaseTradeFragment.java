/*
 * Builds the shared order-entry logic for trade tickets. It reads the security or an initial trade
 * from the hosting activity's intent, fills the order-type, time-in-force, extended-hours,
 * exchange and all-or-none controls from the configurator and user settings, and turns their
 * current state into a Trade in getData. Changes cascade between controls: checking an order type
 * rebuilds time-in-force, and checking a time-in-force or receiving an exchange-state response
 * rebuilds extended hours. Server responses arrive in onMessageOk and onMessageError, where the
 * first user-settings result applies defaults and hands initTrade to the subclass. A verify result
 * either places the order directly or shows a verify popup. A non-null silent listener switches
 * off the title and the visible order-type choices, and it is notified when a trade flow ends.
 */
package com.daltatro.etnamobile.android.fragment.trade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.adapters.BaseSpinnerAdapter;
import com.daltatro.etnamobile.android.entities.ExtendedHoursSettings;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.OrderCommentFieldSettings;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.TimeInForceSettings;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.VerifyOrderInfo;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.enums.ExtendedHours;
import com.daltatro.etnamobile.android.entities.enums.OrderTrailingType;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.operations.TradeData;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.fragment.BaseInputFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class BaseTradeFragment extends BaseInputFragment {

    /**
     * The current choices, written by the radio-group and spinner listeners and by setupDefaults.
     * The setup methods pass them back as the desired option, so a rebuilt group reselects the
     * same choice when it is still visible.
     */
    protected OrderType selectedOrderType = null;
    protected TimeInForce selectedTimeInForce = null;
    protected ExtendedHours selectedExtendedHours = null;
    protected String selectedExchange = null;

    /**
     * Starts empty in initControls and is refilled only by the exchange-list responses, or by a
     * single empty entry when that request fails.
     */
    protected ArrayAdapter<String> exchangesAdapter;
    /**
     * Comes from isEnableOrderRouting in initControls and can be overridden per call by
     * setupExchanges. The picker is enabled only while this is true and no load is in progress.
     */
    private boolean enableExchangesSelector = true;
    private TimeInForceSettings timeInForceSettings;
    private ExtendedHoursSettings extendedHoursSettings;

    /**
     * selectedSecurity and initTrade come from the intent extras. trade is replaced with a new
     * object on every successful getData, so it always reflects the last collected form.
     */
    protected Security selectedSecurity;
    protected Quote quoteSelectedSecurity;
    protected UserSettings userSettings;
    protected Trade trade;
    protected Trade initTrade;

    /**
     * Created in onActivityCreated before the super call. Its field initializers call getView(),
     * so it can exist only once the fragment's view does, and every setup method dereferences it.
     */
    protected TradeControlsViewHolder vh;
    /**
     * Null means an interactive ticket. When set, the title is left alone, no order-type button is
     * shown, defaults are collected straight away, and the listener is told when placing ends.
     */
    protected SilentTradeFinishedListener silentTradeFinishedListener = null;

    /**
     * Starts as undefined and is replaced by each exchange-state response. It is read only when
     * extended-hours options are filtered by market status.
     */
    private ExchangeState currentExchangeState = ExchangeState.undefined;
    /**
     * Records which exchange request setupExchanges last sent, so that onMessageOk applies only
     * the matching response.
     */
    private boolean exchangesBySymbolRequested = false;

    /**
     * Subclasses pass the responses they need, and this base adds the ones it handles itself
     * before registering with the parent.
     */
    protected BaseTradeFragment(List<ResponseType> acceptableResponses) {
        super(includeResponseTypes(acceptableResponses));
    }

    /**
     * Copies into a new ArrayList so the caller's list is left unchanged, then appends the verify,
     * place, replace, exchange, account, exchange-state and settings response types.
     */
    private static List<ResponseType> includeResponseTypes(List<ResponseType> acceptableResponses) {
        List<ResponseType> responseTypes = new ArrayList<>(acceptableResponses);
        responseTypes.add(ResponseType.VERIFY_TRADE);
        responseTypes.add(ResponseType.PLACE_TRADE);
        responseTypes.add(ResponseType.REPLACE_TRADE);
        responseTypes.add(ResponseType.GET_EXCHANGES);
        responseTypes.add(ResponseType.GET_EXCHANGES_BY_SYMBOL);

        responseTypes.add(ResponseType.ACCOUNT_UPDATE);

        responseTypes.add(ResponseType.CURRENT_EXCHANGE_STATE);
        responseTypes.add(ResponseType.CURRENT_EXCHANGE_STATE_CHANGED);

        responseTypes.add(ResponseType.USER_SETTINGS_UPDATE_INTERNAL);
        responseTypes.add(ResponseType.GET_USER_SETTINGS);

        return responseTypes;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Title and account subtitle are set only for an interactive ticket; silent mode leaves
        // the activity's toolbar as it is.
        if (silentTradeFinishedListener == null) {
            getActivity().setTitle(R.string.tradeMobile);
            initAccountIdSubtitle(((BaseToolbarActivity) getActivity()).getToolbar());
        }

        // The activity's intent carries the input. selectedSecurity drives quote requests, and
        // initTrade is later given to setupTrade.
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("selectedSecurity")) {
            selectedSecurity = (Security) intent.getSerializableExtra("selectedSecurity");
        }

        if (intent.hasExtra("initTrade")) {
            initTrade = (Trade) intent.getSerializableExtra("initTrade");
        }

        // With neither a security nor an initial trade there is nothing to fill in, so the
        // activity is asked to finish.
        if (selectedSecurity == null && initTrade == null) {
            getActivity().finish();
        }

        vh = new TradeControlsViewHolder();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);
        switch (response.getResponseType()) {
            // Quotes for any other security are ignored. The stored quote is later used by
            // processVerification to find the security type shown in the verify popup.
            case QUOTE_UPDATE:
                Quote updatedQuote = (Quote) response.getResult();
                if (selectedSecurity != null && selectedSecurity.equals(updatedQuote.getSecurity())) {
                    quoteSelectedSecurity = updatedQuote;
                }
                break;

            // The request's own TradeData is taken from the response message, so the order placed
            // after verification is exactly the one that was verified.
            case VERIFY_TRADE:
                hideAlert();

                VerifyOrderInfo verifyOrderInfo = (VerifyOrderInfo) response.getResult();
                processVerification(verifyOrderInfo, (TradeData) response.getMessage().getData());

                break;

            // On OK the silent listener is notified first and then the activity closes, which ends
            // the ticket after a successful placement.
            case PLACE_TRADE:
                alertDialog = AlertBuilder.createSimpleAlert(getActivity(), R.string.alertTitle, R.string.successfulPlaceMobile);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NotNull DialogInterface dialogInterface, int i) {
                        if (silentTradeFinishedListener != null) {
                            silentTradeFinishedListener.onTradeFinished();
                        }

                        getActivity().finish();
                    }
                });

                alertDialog.show();
                // The content description is set after show(), because the dialog's buttons exist
                // only once it has been shown.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));

                break;

            case REPLACE_TRADE:
                alertDialog = AlertBuilder.createSimpleAlert(getActivity(), R.string.alertTitle, R.string.successfulPlaceMobile);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NotNull DialogInterface dialogInterface, int i) {
                        // The activity is checked first because the dialog can be dismissed after
                        // the fragment has been detached.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });

                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));

                break;

            // Both exchange responses land here. After a matching list is applied,
            // setupExchangesSpinner(false) hides the progress bar and reselects selectedExchange
            // in the new contents.
            case GET_EXCHANGES:
            case GET_EXCHANGES_BY_SYMBOL:
                // Only one of the two exchange lists is applied: the per-symbol list when it was
                // the one last requested, the general list otherwise. The other kind of response is
                // ignored, so it cannot overwrite the spinner contents.
                if (exchangesBySymbolRequested == (response.getResponseType() == ResponseType.GET_EXCHANGES_BY_SYMBOL)) {
                    List<String> exchanges = (List<String>) response.getResult();
                    updateAdapter(exchangesAdapter, exchanges);

                    setupExchangesSpinner(false);
                }
                break;

            case CURRENT_EXCHANGE_STATE:
            case CURRENT_EXCHANGE_STATE_CHANGED:
                // Both the initial state and later changes are stored, and extended hours are
                // rebuilt with the current selections so that market-status filtering follows the
                // exchange.
                currentExchangeState = (ExchangeState) response.getResult();
                setupExtendedHours(selectedTimeInForce, selectedExtendedHours);
                break;

            case ACCOUNT_UPDATE:
                if (getActivity() != null) {
                    initAccountIdSubtitle(((BaseToolbarActivity) getActivity()).getToolbar());
                }

                break;

            case USER_SETTINGS_UPDATE_INTERNAL:
                hideAlert();

                // Only the first settings result is applied; later ones are ignored while
                // userSettings is non-null. Defaults are set before setupTrade, so values from
                // initTrade override them.
                if (userSettings == null) {
                    userSettings = (UserSettings) response.getResult();

                    setupDefaults(userSettings);
                    setupTrade(initTrade);

                    // In silent mode the trade is collected at once from the defaults instead of
                    // waiting for the trade button, and the tutorial is shown only in interactive
                    // mode.
                    if (silentTradeFinishedListener != null) {
                        getData();
                    } else {
                        showTutorial();
                    }
                }

                break;
        }
    }

    @Override
    public boolean onMessageError(Response response) {
        // Maps the numeric exception code to a TraderException, which the verify case switches on.
        TraderException traderEx = TraderException.getById(response.getExceptionCode());

        switch (response.getResponseType()) {
            case VERIFY_TRADE:
                switch (traderEx) {
                    // In silent mode a lost connection ends the flow: the listener is notified and
                    // the activity closes. Interactive tickets just fall through to the parent's
                    // handling.
                    case NO_CONNECTION:
                        if (silentTradeFinishedListener != null) {
                            silentTradeFinishedListener.onTradeFinished();
                            getActivity().finish();
                        }
                        break;

                    // Shows its own alert and returns true, so the parent's onMessageError is not
                    // called for this case.
                    case INTERNAL_SERVER_ERROR:
                        alertDialog = AlertBuilder.createSimpleAlert(getActivity(), getString(R.string.errorTitle, getString(R.string.applicationNameMobile)),
                                getString(R.string.OMSINTERNALERROR));
                        alertDialog.show();
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                        return true;
                }
                break;

            case GET_EXCHANGES:
            case GET_EXCHANGES_BY_SYMBOL:
                // On failure the spinner gets a single empty entry and leaves the progress state,
                // so the picker is not left disabled behind a progress bar.
                updateAdapter(exchangesAdapter, Arrays.asList(""));
                setupExchangesSpinner(false);
                break;

            case GET_USER_SETTINGS:
                hideAlert();

                // Falls back to the locally stored settings, applied the same way as a success.
                // Unlike the success path, neither getData nor the tutorial runs here.
                if (userSettings == null) {
                    userSettings = AccountInfoStoreManager.getUserSettings();

                    setupDefaults(userSettings);
                    setupTrade(initTrade);
                }
                break;
        }

        return super.onMessageError(response);
    }

    @Override
    protected void onLoading() {
        super.onLoading();
        // Adds a progress dialog on top of the parent's loading behaviour.
        showProgressDialog();
    }

    @Override
    protected boolean showAccountID() {
        return true;
    }

    @Override
    protected void onRequestDataAsync() {
        // Requests user settings and the current exchange state unconditionally. A quote is
        // requested only when a security came in the intent.
        DataManager.getInstance().getmSettingsData().requestUserSettings();

        DataManager.getInstance().getmExchangeData().requestCurrentExchangeState();

        if (selectedSecurity != null) {
            DataManager.getInstance().getmQuoteData().requestQuoteFor(selectedSecurity);
        }
    }

    @Override
    protected void onSubscribeToQuotesAsync() {
        // Subscribes to updates only for a known security. The matching unsubscribe below applies
        // the same null check.
        if (selectedSecurity != null) {
            DataManager.getInstance().getmQuoteData().subscribeToQuotes(selectedSecurity);
        }
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
        if (selectedSecurity != null) {
            DataManager.getInstance().getmQuoteData().unsubscribeFromQuotes(selectedSecurity);
        }
    }

    @Override
    protected void initControls(ApplicationConfigurator configurator) {
        super.initControls(configurator);

        // Settings are read before any group is configured, because setupDefaults at the end of
        // this method depends on timeInForceSettings and extendedHoursSettings.
        extendedHoursSettings = configurator.getExtendedHoursSettings();
        timeInForceSettings = configurator.getTimeInForceSettings();

        enableExchangesSelector = configurator.isEnableOrderRouting();

        // Cleared so that the next extended-hours rebuild does not try to reselect an earlier
        // choice.
        selectedExtendedHours = null;

        // clearCheck runs before the listener is attached, so clearing does not trigger order-type
        // handling.
        vh.orderTypeGroup.clearCheck();
        vh.orderTypeGroup.setOnCheckedChangeListener(new OrderTypeChangeListener());

        vh.debitCreditBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A checked box means credit and an unchecked box means debit. getData turns a
                // checked box into a negative limit price.
                compoundButton.setText(getString(
                        b ?
                                R.string.creditMobile
                                :
                                R.string.debitMobile
                ));
            }
        });

        vh.timeInForceGroup.clearCheck();
        vh.timeInForceGroup.setOnCheckedChangeListener(new ChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Records the new time-in-force and rebuilds extended hours, whose allowed options
                // depend on it.
                log("timeInForceGroup: onCheckedChanged");

                selectedTimeInForce = TimeInForce.getByButtonId(checkedId);
                setupExtendedHours(selectedTimeInForce, selectedExtendedHours);
            }
        });

        vh.extendedHoursGroup.clearCheck();
        vh.extendedHoursGroup.setOnCheckedChangeListener(new ChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                log("extendedHoursGroup: onCheckedChanged");
                selectedExtendedHours = ExtendedHours.getByButtonId(checkedId);
            }
        });

        // Hides the whole exchange section when order routing is off. setupExchanges can still
        // change the enable flag later without touching this visibility.
        vh.exchangeSection.setVisibility(enableExchangesSelector ? View.VISIBLE : View.GONE);

        exchangesAdapter = new BaseSpinnerAdapter<>(getActivity(), new ArrayList<String>());
        vh.exchangePicker.setAdapter(exchangesAdapter);
        vh.exchangePicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps selectedExchange in step with the spinner, so a later adapter refresh can
                // restore the user's choice.
                selectedExchange = (String) adapterView.getAdapter().getItem(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });

        ((ViewGroup) vh.allOrNoneBox.getParent()).setVisibility(configurator.isEnableAONSettings() ? View.VISIBLE : View.GONE);

        vh.tradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NotNull View view) {
                // Collects the form into trade. getData returns early without building a trade if
                // any initialized input has an error.
                getData();
                hideKeyboard();
            }
        });

        vh.trailingStopAmountType.clearCheck();
        vh.trailingStopAmountType.setOnCheckedChangeListener(new ChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Switching between absolute and percentage reformats the trailing field.
                // Percentage uses 2 decimals, and absolute uses the price precision.
                setFieldValue(vh.trailingAmountField, null, null, getTrailingPrecision(i, getPricePrecision()));
            }
        });

        vh.limitOffsetType.clearCheck();
        vh.limitOffsetType.setOnCheckedChangeListener(new ChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                setFieldValue(vh.limitOffsetField, null, null, getTrailingPrecision(i, getPricePrecision()));
            }
        });

        OrderCommentFieldSettings orderCommentFieldSettings = configurator.getOrderCommentFieldSettings();
        // The comment field is shown only on TradeFragment or OptionTicketFragmentEx, and only
        // when the matching allow flag is set. Any other subclass hides it.
        boolean orderCommentEnabled = (this instanceof TradeFragment && orderCommentFieldSettings.isAllowOnTradeTicket())
                || (this instanceof OptionTicketFragmentEx && orderCommentFieldSettings.isAllowOnOptionTicket());

        vh.commentField.setVisibility(orderCommentEnabled ? View.VISIBLE : View.GONE);

        if (orderCommentEnabled) {
            // Limits input to the configured maximum length and applies the configured pattern
            // filter.
            vh.commentField.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(orderCommentFieldSettings.getMaxLength()),
                    new RegexFilter(orderCommentFieldSettings.getFilterRegex())
            });
        }

        // Fills the controls from stored settings straight away. The server settings response
        // later calls setupDefaults again with fresh values.
        setupDefaults(AccountInfoStoreManager.getUserSettings());
    }

    protected void setupDefaults(UserSettings userSettings) {
        // With null settings every default is null, so each group falls back to its first visible
        // or first allowed option.
        selectedOrderType = userSettings != null ? userSettings.getOrderType() : null;
        selectedTimeInForce = userSettings != null ? userSettings.getDurationType() : null;
        selectedExchange = userSettings != null ? userSettings.getExchangeType() : null;

        setupOrderType(selectedOrderType, false);
        // By this point selectedOrderType may already have been replaced by the order-type
        // listener, which fires when setupOrderType checks a different button.
        setupTimeInForce(selectedOrderType, selectedTimeInForce);

        setupExchangesSpinner(false);

        // All-or-none is checked only when settings exist and ask for it. At this stage it is
        // never locked or disabled.
        setupAllOrNone(userSettings != null && userSettings.isAON(), false, false, false);

        // Without settings, or when verification is skipped, the button reads as trade; otherwise
        // it reads as verify order.
        vh.tradeButton.setText((userSettings == null || userSettings.isSkipVerifyOrder())
                ? R.string.tradeMobile
                : R.string.verifyOrderButtonMobile);

        // Checking absolute on both trailing groups fires their listeners, which set the trailing
        // fields to price precision.
        vh.trailingStopAmountType.check(R.id.typeAbsolute);
        vh.limitOffsetType.check(R.id.typeAbsolute);
    }

    private void setupExchangesSpinner(boolean forceProgress) {
        // While forceProgress is true the progress bar shows, the picker is disabled, and no
        // selection is applied. Passing false restores the picker according to
        // enableExchangesSelector.
        vh.exchangeProgress.setVisibility(forceProgress ? View.VISIBLE : View.GONE);
        vh.exchangePicker.setEnabled(!forceProgress && enableExchangesSelector);

        if (!forceProgress && selectedExchange != null) {
            vh.exchangePicker.setSelection(exchangesAdapter.getPosition(selectedExchange));
        }
    }

    /**
     * Stores the selector flag and desired exchange, and puts the spinner into progress until a
     * response arrives. With dynamic exchanges enabled and a leg that has a security, only the
     * per-symbol list is requested. For example, a null leg requests the general list and sets the
     * flag false, so a later per-symbol response is ignored.
     */
    protected void setupExchanges(String weirdSelectedExchange, Leg leg, boolean enableExchangesSelector) {
        this.enableExchangesSelector = enableExchangesSelector;
        selectedExchange = weirdSelectedExchange;

        setupExchangesSpinner(true);

        Security security = null;

        if (leg != null) {
            security = leg.getSecurity();
        }

        exchangesBySymbolRequested = configurator.isEnableDynamicExchanges() && security != null;
        if (exchangesBySymbolRequested) {
            DataManager.getInstance().getmExchangeData().requestExchangesFor(security);
        } else {
            DataManager.getInstance().getmExchangeData().requestExchanges();
        }
    }

    protected void setupTimeInForce(OrderType orderType, TimeInForce desiredTimeInForce) {
        log("setupTimeInForce: orderType=" + orderType + ", desiredTimeInForce=" + desiredTimeInForce);

        // Time-in-force is offered only for a non-market order type and only when the subclass
        // enables the settings. A null order type hides it too.
        boolean showTIF = orderType != null;
        showTIF = showTIF && !OrderType.Market.equals(orderType);
        showTIF = showTIF && timeInForceSettings != null && isTimeInForceEnabled(timeInForceSettings);

        // hide everything
        for (View v : vh.timeInForceGroup.getTouchables()) {
            v.setVisibility(View.GONE);
        }

        if (showTIF) {
            // display allowed
            for (TimeInForce timeInForce : timeInForceSettings.getTimeInForceValues()) {
                if (timeInForce == null) {
                    continue;
                }

                View radioButton = vh.timeInForceGroup.findViewById(timeInForce.getButtonID());
                radioButton.setVisibility(View.VISIBLE);
            }
        }

        int buttonToCheck;

        List<View> touchables = vh.timeInForceGroup.getTouchables();

        // The desired option wins when it is visible; otherwise the first visible one is used. For
        // example, with Day and GTC visible, desired GTC checks GTC, while a desired value that is
        // hidden checks Day.
        if (touchables.size() > 0) {
            // if there are visible options
            log("setupTimeInForce: check first visible");
            buttonToCheck = touchables.get(0).getId();

            if (desiredTimeInForce != null) {
                // process desired option
                for (View rb : touchables) {
                    if (rb.getId() == desiredTimeInForce.getButtonID()) {
                        log("setupTimeInForce: check desired");
                        buttonToCheck = desiredTimeInForce.getButtonID();
                        break;
                    }
                }
            }

            // A single option is still checked but its button is hidden. The group then has no
            // touchables and is set to GONE at the end of this method.
            if (touchables.size() == 1) {
                // hide the group if there is only 1 option
                touchables.get(0).setVisibility(View.GONE);
            }
        } else {
            // if no visible options
            log("setupTimeInForce: check first allowed");
            // With nothing visible, the group still checks a value. It uses the first child, in
            // child order, whose id matches any allowed time-in-force, or child 0 when none match.
            // The labelled break leaves the whole if block.
            buttonToCheck = vh.timeInForceGroup.getChildAt(0).getId();

            outer:
            if (timeInForceSettings != null && !timeInForceSettings.getTimeInForceValues().isEmpty()) {
                // for the first allowed option
                for (int i = 0; i < vh.timeInForceGroup.getChildCount(); i++) {

                    // check if allowed
                    for (TimeInForce timeInForce : timeInForceSettings.getTimeInForceValues()) {
                        if (timeInForce.getButtonID() == vh.timeInForceGroup.getChildAt(i).getId()) {
                            buttonToCheck = timeInForce.getButtonID();
                            break outer;
                        }
                    }
                }
            }
        }

        log("setupTimeInForce: buttonToCheck: " + ((RadioButton) vh.timeInForceGroup.findViewById(buttonToCheck)).getText());
        // Checking here fires the time-in-force listener when the id changes, which updates
        // selectedTimeInForce and rebuilds extended hours.
        vh.timeInForceGroup.check(buttonToCheck);

        vh.timeInForceGroup.setVisibility(vh.timeInForceGroup.getTouchables().size() <= 0 ? View.GONE : View.VISIBLE);
    }

    protected void setupExtendedHours(TimeInForce timeInForce, ExtendedHours desiredExtendedHours) {
        log("setupExtendedHours: timeInForce=" + timeInForce + ", desiredExtendedHours=" + desiredExtendedHours);

        // Extended hours depend only on the settings and the subclass flag, not on the order type.
        // The options offered come from the settings for the given time-in-force.
        boolean showEH = extendedHoursSettings != null && isExtendedHoursEnabled(extendedHoursSettings);

        // hide everything
        for (View v : vh.extendedHoursGroup.getTouchables()) {
            v.setVisibility(View.GONE);
        }

        if (showEH) {
            // display allowed
            for (ExtendedHours extHours : extendedHoursSettings.getByTimeInForce(timeInForce)) {
                if (extHours == null) {
                    continue;
                }

                boolean showExtHours = true;
                // With market-status filtering, an option shows only if its exchange states
                // include the current state. Before any state response arrives, that state is
                // undefined.
                if (extendedHoursSettings.isByMarketStatus()) {
                    showExtHours = extHours.getExchangeStates().contains(currentExchangeState);
                }

                View radioButton = vh.extendedHoursGroup.findViewById(extHours.getButtonID());
                radioButton.setVisibility(showExtHours ?  View.VISIBLE : View.GONE);
            }
        }

        int buttonToCheck;

        List<View> touchables = vh.extendedHoursGroup.getTouchables();

        // Uses the same rule as time-in-force: desired if visible, else the first visible option,
        // and a lone option is hidden while still checked.
        if (touchables.size() > 0) {
            // if there are visible options
            log("setupExtendedHours: check first visible");
            buttonToCheck = touchables.get(0).getId();

            if (desiredExtendedHours != null) {
                // process desired option
                for (View rb : touchables) {
                    if (rb.getId() == desiredExtendedHours.getButtonID()) {
                        log("setupExtendedHours: check desired");
                        buttonToCheck = desiredExtendedHours.getButtonID();
                        break;
                    }
                }
            }

            if (touchables.size() == 1) {
                // hide the group if there is only 1 option
                touchables.get(0).setVisibility(View.GONE);
            }
        } else {
            // if no visible options

            // just check 1st
            log("setupExtendedHours: check regular");
            // With no visible option the first child is checked, with no allowed-list search.
            buttonToCheck = vh.extendedHoursGroup.getChildAt(0).getId();
        }

        log("setupExtendedHours: buttonToCheck: " + ((RadioButton) vh.extendedHoursGroup.findViewById(buttonToCheck)).getText());
        final int finalButtonToCheck = buttonToCheck;
        // The check is posted to the main-thread queue with a 10 ms delay rather than applied at
        // once. The group's listener and selectedExtendedHours therefore update only after this
        // method returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vh.extendedHoursGroup.check(finalButtonToCheck);
            }
        }, 10);

        ((View) vh.extendedHoursGroup.getParent()).setVisibility(
                vh.extendedHoursGroup.getTouchables().size() <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The subclass decides whether time-in-force applies at all. A false result hides the group
     * but still checks a value.
     */
    protected abstract boolean isTimeInForceEnabled(TimeInForceSettings timeInForceSettings);

    protected abstract boolean isExtendedHoursEnabled(ExtendedHoursSettings extendedHoursSettings);

    /**
     * Called once settings have been applied, with initTrade possibly null, so it can overwrite
     * the defaults with an existing order.
     */
    protected abstract void setupTrade(Trade initTrade);

    protected abstract void showTutorial();

    /**
     * Does nothing for a null trade, a null order type or a market order. Prices are shown as
     * absolute values, and the sign is carried by the debit/credit box.
     */
    protected void setupPriceFields(Trade trade) {
        if (trade == null || trade.getOrderType() == null || OrderType.Market.equals(trade.getOrderType())) {
            return;
        }

        vh.debitCreditBox.setChecked(trade.getPrice() < 0);

        double displayedPrice;

        switch (trade.getOrderType()) {
            case StopLimit:
            case Limit:
            case Stop:
                if (trade.getOrderType().isWithLimitPrice()) {
                    setFieldValue(vh.limitPriceField, Math.abs(trade.getPrice()), null, getPricePrecision());
                }

                if (trade.getOrderType().isWithStopPrice()) {
                    setFieldValue(vh.stopPriceField, Math.abs(trade.getStopPrice()), null, getPricePrecision());
                }
                break;

            case TrailingStop:
            case TrailingStopLimit:
                if (trade.getOrderType().isWithStopPrice()) {
                    // Percentage amounts are stored as fractions and displayed times 100. For
                    // example, 0.05 shows as 5. The precision comes from the type radio checked
                    // before the type is switched just below.
                    displayedPrice = trade.getTrailingStopAmountType() == OrderTrailingType.ABSOLUTE_ORDER_TRAILING
                            ? trade.getTrailingStopAmount()
                            : trade.getTrailingStopAmount() * 100;

                    setFieldValue(vh.trailingAmountField, displayedPrice, null,
                            getTrailingPrecision(vh.trailingStopAmountType.getCheckedRadioButtonId(), getPricePrecision()));

                    vh.trailingStopAmountType.check(OrderTrailingType.getButtonId(trade.getTrailingStopAmountType()));
                }

                if (trade.getOrderType().isWithLimitPrice()) {
                    displayedPrice = trade.getTrailingLimitAmountType() == OrderTrailingType.ABSOLUTE_ORDER_TRAILING
                            ? trade.getTrailingLimitAmount()
                            : trade.getTrailingLimitAmount() * 100;

                    setFieldValue(vh.limitOffsetField, displayedPrice, null,
                            getTrailingPrecision(vh.limitOffsetType.getCheckedRadioButtonId(), getPricePrecision()));

                    vh.limitOffsetType.check(OrderTrailingType.getButtonId(trade.getTrailingLimitAmountType()));
                }

                break;
        }
    }

    /**
     * The box is enabled only when it is not locked and options are not disabled, unless
     * bypassDisable is set. The lock icon shows whenever the box is disabled. For example, aon
     * true, no lock, disableOptions true and no bypass gives a disabled, checked box with the lock
     * visible.
     */
    protected void setupAllOrNone(boolean aon, boolean lock, boolean disableOptions, boolean bypassDisable) {
        boolean enableAON = true;
        enableAON &= !disableOptions || bypassDisable;
        enableAON &= !lock;

        vh.allOrNoneBox.setEnabled(enableAON);
        vh.allOrNoneLock.setVisibility(enableAON ? View.GONE : View.VISIBLE);

        // A lock always unchecks the box, whatever aon asks for.
        if (lock) {
            vh.allOrNoneBox.setChecked(false);
        } else {
            vh.allOrNoneBox.setChecked(aon);
        }
    }

    /**
     * The subclass supplies the decimal places for prices. It is used for field formatting and
     * passed to the verify popup.
     */
    protected abstract int getPricePrecision();

    protected int getTrailingPrecision(int typeButtonId, int pricePrecision) {
        // Percentage trailing uses 2 decimals. Any other type, including an id that matches no
        // type, uses the price precision.
        return OrderTrailingType.getByButtonId(typeButtonId) == OrderTrailingType.PERCENTAGE_ORDER_TRAILING ? 2 : pricePrecision;
    }

    protected boolean getData() {
        // The first input with an error stops collection before trade is replaced, so the previous
        // trade object stays as it was.
        for (EditText editText : inputsInitialized.values()) {
            if (isWithError(editText)) {
                return false;
            }
        }

        int orderTypeButtonId = vh.orderTypeGroup.getCheckedRadioButtonId();
        int trailingStopAmountTypeButtonId = vh.trailingStopAmountType.getCheckedRadioButtonId();
        int limitOffsetTypeButtonId = vh.limitOffsetType.getCheckedRadioButtonId();
        int timeInForceButtonId = vh.timeInForceGroup.getCheckedRadioButtonId();
        int extendedHoursButtonId = vh.extendedHoursGroup.getCheckedRadioButtonId();

        // Every value is read from the currently checked buttons, not from the selected* fields,
        // so the trade matches what the controls show.
        TimeInForce timeInForce = TimeInForce.getByButtonId(timeInForceButtonId);
        ExtendedHours extendedHours = ExtendedHours.getByButtonId(extendedHoursButtonId);

        OrderType orderType = OrderType.getByButtonId(orderTypeButtonId);

        String exchange = (String) vh.exchangePicker.getSelectedItem();

        trade = new Trade();
        trade.setOrderType(orderType);
        trade.setTimeInForce(timeInForce);
        trade.setExtendedHours(extendedHours);
        trade.setExchange(exchange);
        trade.setAllOrNone(vh.allOrNoneBox.isChecked());

        trade.setTrailingStopAmountType(OrderTrailingType.getByButtonId(trailingStopAmountTypeButtonId));
        trade.setTrailingLimitAmountType(OrderTrailingType.getByButtonId(limitOffsetTypeButtonId));

        double value;
        switch (orderType) {
            case Limit:
            case Stop:
            case StopLimit:
                if (orderType.isWithLimitPrice()) {
                    value = getValueFrom(vh.limitPriceField, getPricePrecision());
                    // A checked debit/credit box stores the limit price as negative.
                    // setupPriceFields reverses this by taking the absolute value and checking the
                    // box.
                    value = vh.debitCreditBox.isChecked() ? -value : value;

                    trade.setPrice(value);
                }

                if (orderType.isWithStopPrice()) {
                    value = getValueFrom(vh.stopPriceField, getPricePrecision());
                    trade.setStopPrice(value);
                }

                break;

            case TrailingStopLimit:
            case TrailingStop:
                if (orderType.isWithLimitPrice()) {
                    value = getValueFrom(vh.limitOffsetField, getTrailingPrecision(vh.limitOffsetType.getCheckedRadioButtonId(), getPricePrecision()));
                    // A non-absolute offset is converted back to a fraction. For example, 5
                    // entered as percentage becomes 0.05, the inverse of the times-100 display in
                    // setupPriceFields.
                    value = OrderTrailingType.ABSOLUTE_ORDER_TRAILING != trade.getTrailingLimitAmountType() ? value / 100 : value;

                    trade.setTrailingLimitAmount(value);
                }

                if (orderType.isWithStopPrice()) {
                    value = getValueFrom(vh.trailingAmountField, getTrailingPrecision(vh.trailingStopAmountType.getCheckedRadioButtonId(), getPricePrecision()));
                    value = OrderTrailingType.ABSOLUTE_ORDER_TRAILING != trade.getTrailingStopAmountType() ? value / 100 : value;

                    trade.setTrailingStopAmount(value);
                }

                break;
        }

        // The comment is always copied, even when the field is hidden.
        trade.setComment(vh.commentField.getText().toString());

        return true;
    }

    protected void setupOrderType(OrderType desireOrderType, boolean isMultiLegMode) {
        log("setupOrderType: desireOrderType=" + desireOrderType + ", isMultiLegMode=" + isMultiLegMode);

        // In silent mode no order-type button is made visible. Selection then falls to the first
        // allowed type in child order.
        boolean enableAllOrderTypes = silentTradeFinishedListener == null;

        vh.debitCreditBox.setVisibility(isMultiLegMode ? View.VISIBLE : View.GONE);

        // hide everything
        for (int i = 0; i < vh.orderTypeGroup.getChildCount(); i++) {
            View child = vh.orderTypeGroup.getChildAt(i);
            child.setEnabled(true);
            child.setVisibility(View.GONE);
        }

        // display allowed
        List<OrderType> orderTypes = OrderType.getAllowedTypes(configurator, isMultiLegMode);

        if (enableAllOrderTypes) {
            for (OrderType orderType : orderTypes) {
                // GP2T is never offered on the option ticket, even when the configurator allows
                // it.
                if (orderType == OrderType.GP2T && this instanceof OptionTicketFragmentEx) {
                    continue;
                }

                View rb = vh.orderTypeGroup.findViewById(OrderType.getButtonIdByOrderType(orderType));
                rb.setVisibility(View.VISIBLE);
            }
        }

        int buttonToCheck;

        List<View> touchables = vh.orderTypeGroup.getTouchables();

        // Same selection rule as the other groups: desired if visible, else the first visible, and
        // a lone option is hidden while still checked.
        if (touchables.size() > 0) {
            // if there are visible options

            log("setupOrderType: check first visible");
            buttonToCheck = touchables.get(0).getId();

            if (desireOrderType != null) {
                // process desired option
                for (View rb : touchables) {
                    if (rb.getId() == OrderType.getButtonIdByOrderType(desireOrderType)) {
                        buttonToCheck = rb.getId();
                        log("setupOrderType: check desired");
                        break;
                    }
                }
            }

            if (touchables.size() == 1) {
                // hide the group if there is only 1 option
                touchables.get(0).setVisibility(View.GONE);
            }
        } else {
            // if no visible options
            log("setupOrderType: check first allowed");
            buttonToCheck = vh.orderTypeGroup.getChildAt(0).getId();

            outer:
            for (int i = 0; i < vh.orderTypeGroup.getChildCount(); i++) {
                // check if allowed
                for (OrderType orderType : orderTypes) {
                    int allowedId = OrderType.getButtonIdByOrderType(orderType);
                    if (allowedId == vh.orderTypeGroup.getChildAt(i).getId()) {
                        buttonToCheck = allowedId;
                        break outer;
                    }
                }
            }
        }

        log("setupOrderType: buttonToCheck: " + ((RadioButton) vh.orderTypeGroup.findViewById(buttonToCheck)).getText());
        // When the id changes, this fires OrderTypeChangeListener, which rebuilds time-in-force
        // and the price sections.
        vh.orderTypeGroup.check(buttonToCheck);

        vh.orderTypeGroup.setVisibility(vh.orderTypeGroup.getTouchables().size() <= 0 ? View.GONE : View.VISIBLE);
    }

    private void processVerification(VerifyOrderInfo verifyOrderInfo, TradeData tradeData) {
        // Verification is skipped when the user setting says so, or in silent mode when the order
        // passed. For example, in silent mode a failed verification still shows the popup.
        boolean skipVerificationPopup = userSettings != null && userSettings.isSkipVerifyOrder();

        if (silentTradeFinishedListener != null && verifyOrderInfo.isResult()) {
            skipVerificationPopup = true;
        }

        if (verifyOrderInfo.isResult() && skipVerificationPopup) {
            // The verified TradeData is placed immediately, with no dialog.
            DataManager.getInstance().placeOrder(tradeData);
        } else {
            try {
                EtnaSecurityType securityType = null;
                if (quoteSelectedSecurity != null && quoteSelectedSecurity.getSecurity() instanceof WatchListSecurity) {
                    securityType = ((WatchListSecurity) quoteSelectedSecurity.getSecurity()).getSecurityType();
                }

                alertDialog = AlertBuilder.createVerifyOrderPopup(getActivity(), configurator, tradeData, verifyOrderInfo, vh.debitCreditBox.getVisibility() == View.VISIBLE, getPricePrecision(), securityType);

                // Only a passing verification gets a place-order button. A failure in silent mode
                // notifies the listener before the popup is shown.
                if (verifyOrderInfo.isResult()) {
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.placeOrderMobile), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NotNull DialogInterface dialogInterface, int i) {
                            DataManager.getInstance().placeOrder(tradeData);
                        }
                    });
                } else if (silentTradeFinishedListener != null) {
                    silentTradeFinishedListener.onTradeFinished();
                }

                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.placeOrderMobile));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setContentDescription(getString(R.string.cancelMobile));
            } catch (NullPointerException npe) {
                // A NullPointerException while building or showing the popup is logged instead of
                // propagating.
                Logger.printToLog(npe);
            }
        }
    }

    /**
     * Relabels the four side buttons for options or stock and shows the short-side pair only when
     * allowed. A quote's security takes priority over the leg's. An Option security type forces
     * option labels and the option short-sell flag, while futures and FX contracts always hide the
     * short side.
     */
    public static void setupButtons(Context context, ApplicationConfigurator configurator, RadioGroup orderTypeGroup, Leg leg, Quote quote) {
        boolean isOption = leg != null && leg.isOption();
        boolean showSellShort = configurator.isEnableSellShortSide();

        Security security = null;
        if (quote != null) {
            security = quote.getSecurity();
        } else if (leg != null) {
            security = leg.getSecurity();
        }

        EtnaSecurityType securityType = null;

        if (security != null && security instanceof WatchListSecurity) {
            securityType = ((WatchListSecurity) security).getSecurityType();
        }

        if (securityType != null) {
            switch (securityType) {
                case Option:
                    showSellShort = configurator.isEnableSellShortSideOption();
                    isOption = true;
                    break;

                case ForeignExchangeContract:
                case Future:
                    showSellShort = false;
            }
        }

        setupFontAndSize(context, (RadioButton) orderTypeGroup.findViewById(R.id.buyOrderBtn), isOption ? R.string.buyToOpenSideMobile : R.string.buySideMobile, isOption);
        setupFontAndSize(context, (RadioButton) orderTypeGroup.findViewById(R.id.sellOrderBtn), isOption ? R.string.sellOptionMobile : R.string.sellStockMobile, isOption);
        setupFontAndSize(context, (RadioButton) orderTypeGroup.findViewById(R.id.sellShortOrderBtn), isOption ? R.string.sellShortOptionMobile : R.string.sellShortStockMobile, isOption);
        setupFontAndSize(context, (RadioButton) orderTypeGroup.findViewById(R.id.buyToCoverOrderBtn), isOption ?  R.string.buyToCloseSideMobile : R.string.buyToCoverSideMobile, isOption);

        // Sell short and buy to cover are always shown or hidden together.
        orderTypeGroup.findViewById(R.id.sellShortOrderBtn).setVisibility(showSellShort ? View.VISIBLE : View.GONE);
        orderTypeGroup.findViewById(R.id.buyToCoverOrderBtn).setVisibility(showSellShort ? View.VISIBLE : View.GONE);
    }

    /**
     * Option labels get the single padding dimension and stock labels get the double one. Only
     * horizontal padding is set; top and bottom become zero.
     */
    public static void setupFontAndSize(Context context, RadioButton rb, int text, boolean isOption) {
        rb.setText(text);

        int padding = context.getResources().getDimensionPixelSize(isOption ? R.dimen.padding : R.dimen.doublePadding);
        rb.setPadding(padding, 0, padding, 0);
    }

    protected boolean allowExtHoursFor(Security security, ExtendedHoursSettings extendedHoursSettings) {
        if (security == null) {
            return false;
        }

        // A security that is not a WatchListSecurity is looked up by id in the watchlist index. If
        // it is not found, the result is false.
        WatchListSecurity watchListSecurity = !(security instanceof WatchListSecurity)
                ? DataManager.getInstance().getmWatchlistData().getSecurityIndex().get(security.getId().longValue())
                : (WatchListSecurity) security;

        // Allowed only when the settings' security type list contains the enum name of this
        // security's type.
        return watchListSecurity != null
                && extendedHoursSettings.getSecurityTypes().contains(watchListSecurity.getSecurityType().name());
    }

    /**
     * Options are allowed by the Option type name alone. Any other leg defers to the security
     * overload, and a null leg gives false.
     */
    protected boolean allowExtHoursFor(Leg leg, ExtendedHoursSettings extendedHoursSettings) {
        if (leg == null) {
            return false;
        }

        boolean enableExtHoursFlag = leg.isOption()
                && extendedHoursSettings.getSecurityTypes().contains(EtnaSecurityType.Option.name());

        enableExtHoursFlag |= !leg.isOption() && allowExtHoursFor(leg.getSecurity(), extendedHoursSettings);

        return enableExtHoursFlag;
    }

    protected void log(String s) {
        // All messages from these fragments share one log tag.
        Logger.printToLog("BTF", s);
    }

    /**
     * Must be set before onActivityCreated, which reads it to decide whether to set the title.
     */
    public void setSilentTradeFinishedListener(SilentTradeFinishedListener silentTradeFinishedListener) {
        this.silentTradeFinishedListener = silentTradeFinishedListener;
    }

    /**
     * Called once a silent trade flow has ended, whether by placement, failed verification or lost
     * connection.
     */
    public interface SilentTradeFinishedListener {
        void onTradeFinished();
    }

    /**
     * Looks up every control once via getView(), so an instance can only be created after the
     * fragment's view exists. The fields that are not private are also used by subclasses.
     */
    protected class TradeControlsViewHolder {
        public EditText limitPriceField = (EditText) getView().findViewById(R.id.limitPriceField);
        public EditText stopPriceField = (EditText) getView().findViewById(R.id.stopPriceField);
        public EditText trailingAmountField = (EditText) getView().findViewById(R.id.trailingAmountField);
        public EditText limitOffsetField = (EditText) getView().findViewById(R.id.limitOffsetField);

        public RadioGroup orderTypeGroup = (RadioGroup) getView().findViewById(R.id.orderTypeGroup);
        public RadioGroup timeInForceGroup = (RadioGroup) getView().findViewById(R.id.timeInForceGroup);
        public RadioGroup extendedHoursGroup = (RadioGroup) getView().findViewById(R.id.extendedHoursGroup);

        public Spinner exchangePicker = (Spinner) getView().findViewById(R.id.exchangePicker);
        public ProgressBar exchangeProgress = (ProgressBar) getView().findViewById(R.id.exchangeProgress);
        public View exchangeSection = getView().findViewById(R.id.exchangeSection);

        public CheckBox allOrNoneBox = (CheckBox) getView().findViewById(R.id.allOrNoneBox);
        private View allOrNoneLock = getView().findViewById(R.id.allOrNoneLock);

        private Button tradeButton = (Button) getView().findViewById(R.id.tradeButton);
        public View GP2TLimitSection = getView().findViewById(R.id.GP2TLimitSection);
        private View stopLimitSection = getView().findViewById(R.id.stopLimitSection);

        private View trailingsSection = getView().findViewById(R.id.trailingsSection);
        private View trailingAmountSection = getView().findViewById(R.id.trailingAmountSection);
        private View limitOffsetSection = getView().findViewById(R.id.limitOffsetSection);

        public RadioGroup limitOffsetType = (RadioGroup) getView().findViewById(R.id.limitOffsetType);
        public RadioGroup trailingStopAmountType = (RadioGroup) getView().findViewById(R.id.trailingStopAmountType);

        public CheckBox debitCreditBox = (CheckBox) getView().findViewById(R.id.debitCreditBox);

        public EditText commentField = (EditText) getView().findViewById(R.id.commentField);

        public TradeControlsViewHolder() {
        }
    }

    /**
     * Keeps the price sections in step with the checked order type. For example, StopLimit shows
     * the stop/limit section with both price fields. TrailingStop shows the trailing section with
     * only the amount, and TrailingStopLimit adds the limit offset.
     */
    protected class OrderTypeChangeListener extends ChangeListener {

        protected OrderTypeChangeListener() {
            super();
        }

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            log("orderTypeGroup: onCheckedChanged");

            selectedOrderType = OrderType.getByButtonId(checkedId);
            // Time-in-force is rebuilt first, because market orders hide it and the previous
            // choice should be reselected where it is still allowed.
            setupTimeInForce(selectedOrderType, selectedTimeInForce);

            vh.stopLimitSection.setVisibility(checkedId == R.id.StopButton
                    || checkedId == R.id.LimitButton
                    || checkedId == R.id.StopLimitButton ?
                    View.VISIBLE : View.GONE);

            vh.trailingsSection.setVisibility(checkedId == R.id.TrailingStopButton
                    || checkedId == R.id.TrailingStopLimitButton ?
                    View.VISIBLE : View.GONE);

            // The GP2T section is independent of the others and shows only for its own button.
            vh.GP2TLimitSection.setVisibility(checkedId == R.id.GP2TButton ? View.VISIBLE : View.GONE);
            vh.limitPriceField.setVisibility(checkedId == R.id.LimitButton
                    || checkedId == R.id.StopLimitButton ?
                    View.VISIBLE : View.GONE);

            vh.stopPriceField.setVisibility(checkedId == R.id.StopButton
                    || checkedId == R.id.StopLimitButton ?
                    View.VISIBLE : View.GONE);

            boolean isWithStop = checkedId == R.id.TrailingStopButton || checkedId == R.id.TrailingStopLimitButton;
            vh.trailingAmountSection.setVisibility(isWithStop ? View.VISIBLE : View.GONE);

            boolean isLimit = checkedId == R.id.TrailingStopLimitButton;
            vh.limitOffsetSection.setVisibility(isLimit ? View.VISIBLE : View.GONE);
        }
    }
}
