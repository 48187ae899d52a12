/*
 * Lets the user create a price alert for a security or modify an existing one, depending on what
 * the hosting activity's intent carries. onActivityCreated binds the views, computes tomorrow as
 * the earliest expiration and calls setupAlert. setupAlert either applies defaults or restores the
 * saved trigger. Each QUOTE_UPDATE for the security refreshes the stored quote. Switching the
 * field radio button copies that quote's Ask, Last or Bid price into the argument input. The
 * create button validates the input and sends a create-or-modify request through DataManager, and
 * the matching CREATE or MODIFY response shows a toast and closes the activity.
 */
package com.daltatro.etnamobile.android.fragment.alert;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.alert.PriceAlertTab;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.PriceAlertOperation;
import com.daltatro.etnamobile.android.entities.operations.TriggerOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseInputFragment;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.DateUtil;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class CreatePriceAlertFragment extends BaseInputFragment implements BaseInputFragment.DatePicker.OnDateSelectedListener {

    private class ScreenViewHolder {
        private RadioGroup alertFieldGroup, alertOperatorGroup;
        private EditText alertArgumentInput;
        private Button alertExpirationDatePicker, createAlertButton;

        public ScreenViewHolder(View view) {
            alertFieldGroup = (RadioGroup) view.findViewById(R.id.alertFieldGroup);
            alertOperatorGroup = (RadioGroup) view.findViewById(R.id.alertOperatorGroup);
            alertArgumentInput = (EditText) view.findViewById(R.id.alertArgumentInput);
            createAlertButton = (Button) view.findViewById(R.id.createAlertButton);
            alertExpirationDatePicker = (Button) view.findViewById(R.id.alertExpirationDatePicker);
        }
    }

    /**
     * Tomorrow at the current time of day; it is both the earliest date the picker offers and the
     * default expiration for a new alert.
     */
    private Date minDate;
    /**
     * Only written by onDateSelected; getData sends nothing while it is null.
     */
    private Date expirationDate;
    /**
     * Private copy of the latest quote for the security, null until the first matching
     * QUOTE_UPDATE; its precision decides how the argument is formatted and parsed.
     */
    private Quote quote;
    private ScreenViewHolder vh;
    private Security security;
    /**
     * Non-null means the screen modifies this alert instead of creating one.
     */
    private PriceAlert priceAlert;

    public CreatePriceAlertFragment() {
        // These are the response types handed to onMessageOk; MODIFY_PRICE_ALERT and
        // GET_PRICE_ALERT_BY_ID only matter in modify mode.
        super(Arrays.asList(ResponseType.CREATE_PRICE_ALERT, ResponseType.MODIFY_PRICE_ALERT,
                ResponseType.QUOTE_UPDATE, ResponseType.GET_PRICE_ALERT_BY_ID, ResponseType.PRICE_ALERTS_TAB_UPDATE_INTERNAL));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_price_alert_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are bound first because setupAlert, onDateSelected and the listeners in
        // initControls all dereference vh.
        vh = new ScreenViewHolder(getView());

        Intent intent = getActivity().getIntent();

        if (intent.hasExtra("selectedSecurity")) {
            security = (Security) intent.getSerializableExtra("selectedSecurity");
        }

        if (intent.hasExtra("PRICE_ALERT_DATA")) {
            priceAlert = (PriceAlert) intent.getSerializableExtra("PRICE_ALERT_DATA");
        }

        // With neither extra there is nothing to create or modify, so the hosting activity is
        // asked to finish.
        if (priceAlert == null && security == null) {
            getActivity().finish();
        }

        getActivity().setTitle(priceAlert == null ? R.string.newAlertTitleMobile : R.string.modifyAlertMobile);

        FlurryAgent.logEvent(priceAlert == null ? "Create Price Alert screen was opened" :
                "Modify Price Alert screen was opened");

        super.onActivityCreated(savedInstanceState);

        Calendar calendar = Calendar.getInstance();
        // Setting the day past the month's end relies on Calendar's lenient rollover, for example
        // 31 January plus one becomes 1 February.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DATE) + 1);
        minDate = calendar.getTime();

        // At this point quote is usually still null, so the argument is formatted with the
        // null-quote precision; setupAlert runs again once a usable quote arrives.
        setupAlert();
    }

    @Override
    protected void initControls(ApplicationConfigurator appConfig) {
        super.initControls(appConfig);

        // The field group is cleared before its listener is attached, so the first check made by
        // setupAlert reaches setupAlertFieldGroup.
        vh.alertFieldGroup.clearCheck();
        vh.alertFieldGroup.setOnCheckedChangeListener(new ChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                setupAlertFieldGroup(checkedId);
            }
        });

        vh.alertExpirationDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dates before minDate cannot be picked, and the chosen date returns through
                // onDateSelected.
                showDatePickerDialog(v, CreatePriceAlertFragment.this, minDate);
            }
        });

        vh.createAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void setupAlert() {
        if (priceAlert == null) {
            // RadioGroup.check ignores an id that is already checked, so clearing first guarantees
            // the change listener fires and the argument is refilled from the quote.
            vh.alertFieldGroup.clearCheck();
            vh.alertFieldGroup.check(R.id.alertFieldLastBtn);

            vh.alertOperatorGroup.check(R.id.alertOperatorGTEQBtn);

            //for a new alert the expiration date defaults to minDate
            onDateSelected(minDate);
        } else {
            vh.alertFieldGroup.clearCheck();
            // Checking the field fires setupAlertFieldGroup, which may write the live price into
            // the input; the saved argument written just below must come after it so it wins.
            vh.alertFieldGroup.check(priceAlert.getTrigger().getField().getButtonID());

            vh.alertOperatorGroup.check(priceAlert.getTrigger().getOperator().getButtonID());

            double argument = priceAlert.getTrigger().getArgument();
            setFieldValue(vh.alertArgumentInput, argument, null, Quote.getPrecisionFor(quote));

            onDateSelected(new Date(priceAlert.getTrigger().getExpirationDate()));

            vh.createAlertButton.setText(R.string.modifyMobile);
        }
    }

    private void setupAlertFieldGroup(int id) {
        // Nothing changes until a quote exists or when the id maps to no field type; the default
        // branch passes a null argument to setFieldValue.
        PriceAlert.Trigger.FieldType type = PriceAlert.Trigger.FieldType.getByButtonId(id);

        if (quote != null && type != null) {
            Double argument;
            switch (type) {
                case Ask:
                    argument = quote.getAsk();
                    break;
                case Last:
                    argument = quote.getLast();
                    break;
                case Bid:
                    argument = quote.getBid();
                    break;
                default:
                    argument = null;
            }
            setFieldValue(vh.alertArgumentInput, argument, null, Quote.getPrecisionFor(quote));
        }
    }

    private void getData() {
        hideKeyboard();

        // check if all required fields were filled in
        boolean validationError = isWithError(vh.alertArgumentInput);

        if (!validationError && expirationDate != null) {
            String field =
                    PriceAlert.Trigger.FieldType.getByButtonId(vh.alertFieldGroup.getCheckedRadioButtonId()).name();
            String operator =
                    PriceAlert.Trigger.OperatorType.getByButtonId(vh.alertOperatorGroup.getCheckedRadioButtonId()).name();
            // The input is parsed with the same precision that was used to display it.
            Double argument = getValueFrom(vh.alertArgumentInput, Quote.getPrecisionFor(quote));
            PriceAlert.Trigger alertTrigger = new PriceAlert.Trigger(security, field, operator, argument, expirationDate);
            // Passing priceAlert, which is null in create mode, lets DataManager choose between
            // create and modify; the progress dialog stays up until a response is handled.
            DataManager.getInstance().sendCreateOrModifyPriceAlert(priceAlert, alertTrigger);
            showProgressDialog();
        }
    }

    @Override
    public void onMessageOk(Response message) {
        super.onMessageOk(message);

        switch (message.getResponseType()) {
            case QUOTE_UPDATE:
                Quote tmpQuote = (Quote) message.getResult();

                if (security != null && security.equals(tmpQuote.getSecurity())) {
                    int precision = Quote.getPrecisionFor(tmpQuote);
                    // The form is rebuilt only for the first quote, when the quote first gains
                    // fields, or when precision changes (for example 2 to 4 digits); ordinary
                    // ticks leave the user's typed argument alone.
                    if (quote == null || (!quote.hasFields() && tmpQuote.hasFields()) || quote.getPrecision() != precision) {
                        // The quote is stored before setupAlert so the rebuild formats with the
                        // new precision.
                        quote = new Quote(tmpQuote);
                        setupAlert();
                    }

                    // Every matching update is kept so field switches and the success toast use
                    // current prices.
                    quote = new Quote(tmpQuote);
                }
                break;
            case CREATE_PRICE_ALERT:
                // A failure while building the toast is only logged, so the screen still closes.
                try {
                    TriggerOperation cro = (TriggerOperation) message.getMessage().getData();
                    AlertBuilder.showPriceAlertToast(((BaseToolbarActivity) getActivity()),
                            R.string.priceAlertCreatedMobile, security, cro.getTrigger(), quote);
                } catch (Exception e) {
                    Logger.printToLog(e);
                }

                // The response can arrive after the fragment is detached, when getActivity would
                // no longer give a usable activity.
                if (isAdded()) {
                    hideAlert();
                    getActivity().finish();
                }
                break;
            case MODIFY_PRICE_ALERT:
                try {
                    PriceAlertOperation mpao = (PriceAlertOperation) message.getMessage().getData();
                    AlertBuilder.showPriceAlertToast(((BaseToolbarActivity) getActivity()),
                            R.string.priceAlertModifiedMobile, security, mpao.getPriceAlert().getTrigger(), quote);
                } catch (Exception e) {
                    Logger.printToLog(e);
                }

                if (isAdded()) {
                    hideAlert();
                    getActivity().finish();
                }
                break;
            case GET_PRICE_ALERT_BY_ID:
                PriceAlert tmpPriceAlert = (PriceAlert) message.getResult();

                // Only a fresh copy of this same alert is accepted, and applying it rebuilds the
                // form, replacing unsaved edits.
                if (priceAlert != null && priceAlert.getId().equals(tmpPriceAlert.getId())) {
                    priceAlert = tmpPriceAlert;
                    setupAlert();
                }
                break;
            case PRICE_ALERTS_TAB_UPDATE_INTERNAL:
                PriceAlertTab priceAlertTab = (PriceAlertTab) message.getResult();
                // A non-empty tab update that covers this alert's status triggers a refetch of the
                // alert by id.
                if (priceAlert != null && priceAlertTab.getType().getStatuses().contains(priceAlert.getType()) &&
                        !priceAlertTab.getPriceAlerts().isEmpty()) {

                    requestData();
                }
                break;
        }
    }

    @Override
    protected void onRequestDataAsync() {
        // In modify mode the alert is refreshed by id; the quote for the security is requested in
        // both modes.
        if (priceAlert != null) {
            DataManager.getInstance().getmPriceAlertData().requestPriceAlertByID(priceAlert.getId());
        }

        DataManager.getInstance().getmQuoteData().requestQuoteFor(security);
    }

    @Override
    protected void onSubscribeToQuotesAsync() {
        DataManager.getInstance().getmQuoteData().subscribeToQuotes(security);
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
        DataManager.getInstance().getmQuoteData().unsubscribeFromQuotes(security);
    }

    @Override
    public void onDateSelected(Date date) {
        // Called both by the date picker and by setupAlert, so the stored date and the button
        // label never disagree.
        expirationDate = date;
        vh.alertExpirationDatePicker.setText(FieldFormatUtil.getLabeledStringFormatted(getContext(),
                R.string.expirationMobile, DateUtil.getAlertExpirationDateFormatter().format(expirationDate)));
    }

}
