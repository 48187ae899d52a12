/*
 * Shows each leg of a multi-leg order as an expandable list row: a collapsed summary (side,
 * quantity, option type, expiration, strike, bid/ask) and an expanded editor with a quantity
 * field, expiration and strike spinners, call/put and side radio groups and a remove button.
 * Widget edits are written straight into the bound AdvancedLeg, and the DataProcessor is told
 * through an Op code; that processor is also cast to OptionTicketFragmentEx for quantity
 * formatting and bounds. The caller supplies expirationsList, optionMap and the parent quote, and
 * should fill them before new option legs are bound, or setupStrikes asks the processor to load
 * strikes. editingQuantity tracks the row whose quantity field has focus so that quote updates do
 * not rebind it mid-typing.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.entities.Option;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.OptionType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.picker.PickerStrikeEntity;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.fragment.trade.BaseTradeFragment;
import com.daltatro.etnamobile.android.fragment.trade.OptionTicketFragmentEx;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.textwatchers.TextWatcherAdapter;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.NumberFormatter;
import com.daltatro.etnamobile.android.utils.StyleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LegRecyclerAdapter extends LayoutAdapter<AdvancedLeg> {
    /**
     * Receives every LEG_EDITED, LEG_EDITED_EXPIRATION and LEG_REMOVED event; it must also be an
     * OptionTicketFragmentEx, because the focus listener, setFieldValue and processBoundsGetValue
     * cast it to that type.
     */
    private DataProcessor<AdvancedLeg> legDataProcessor;
    private ApplicationConfigurator configurator;
    /**
     * When true, or when a leg already has an id, expiration, strike, option type and remove are
     * locked and only the leg's own expiration and strike are offered; the side stays editable
     * only in this mode.
     */
    private boolean similarMode;
    /**
     * Options per expiration, read by setupStrikes for new legs; the map is exposed by
     * getOptionMap so the caller can fill it, and it starts empty.
     */
    private Map<Expiration, List<Option>> optionMap;
    /**
     * Handed to each strike adapter through updateLast; stays null until setQuoteParentSecurity is
     * called.
     */
    private Quote quoteParentSecurity;
    /**
     * All expirations offered to a new option leg and also used to find the selected position;
     * setExpirationsList stores the given list reference as is.
     */
    private List<Expiration> expirationsList;
    /**
     * Source of the maximum option and stock quantities used when a quantity is parsed; defaults
     * to the stored settings at construction.
     */
    private UserSettings userSettings;
    /**
     * Position of the row whose quantity field has focus, or -1 for none;
     * checkBeforeNotifyItemChanged skips that row, and RemoveLegClickListener shifts it when an
     * earlier row is removed.
     */
    private int editingQuantity = -1;

    public LegRecyclerAdapter(Context context, List<AdvancedLeg> data, DataProcessor<AdvancedLeg> legDataProcessor, ApplicationConfigurator configurator, boolean similarMode) {
        super(context, data, false);
        this.legDataProcessor = legDataProcessor;
        this.configurator = configurator;
        this.similarMode = similarMode;
        this.expirationsList = new ArrayList<>();
        this.optionMap = new HashMap<>();
        this.userSettings = AccountInfoStoreManager.getUserSettings();
    }

    /**
     * Takes effect at the next quantity check; no row is rebound.
     */
    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    public void setQuoteParentSecurity(Quote quoteParentSecurity) {
        this.quoteParentSecurity = quoteParentSecurity;
    }

    public void setExpirationsList(List<Expiration> expirationsList) {
        this.expirationsList = expirationsList;
    }

    public Map<Expiration, List<Option>> getOptionMap() {
        return optionMap;
    }

    @Override
    public DataType defineDefaultDataType() {
        return new DataType() {
            @Override
            LayoutViewHolder createViewHolder(ViewGroup parent) {
                return new LegViewHolder(parent);
            }
        };
    }

    private class LegViewHolder extends LayoutViewHolder {
        /**
         * Kept per holder so the watcher of the leg previously bound to this recycled row can be
         * detached before a new leg is bound.
         */
        private QuantityTextWatcher quantityTextWatcher;

        LegViewHolder(ViewGroup parent) {
            super(parent, R.layout.leg_expandable_row_new, R.id.optionSection, R.id.expandedView, R.id.legSide, R.id.legQuantity, R.id.bidField,
                    R.id.askField, R.id.securityName, R.id.optionExpirationDateText, R.id.optionStrike, R.id.optionType,
                    R.id.setupLegContainer, R.id.optionTypeGroup, R.id.optionExpirationDate, R.id.optionStrikePicker,
                    R.id.orderSideGroup, R.id.sellShortOrderBtn, R.id.buyToCoverOrderBtn, R.id.quantityField, R.id.removeLegBtn);
        }

        @Override
        void onBind(AdvancedLeg data) {
            // No quote yet, so one is requested; meanwhile the row renders with volume and price
            // precision taken from a null quote and neutral bid/ask colors.
            if (data.getQuote() == null) {
                DataManager.getInstance().getmQuoteData().requestQuoteFor(data.getSecurity());
            }

            TextView legSide = getTextView(R.id.legSide);
            TextView bidField = getTextView(R.id.bidField);
            TextView askField = getTextView(R.id.askField);
            TextView optionType = getTextView(R.id.optionType);
            TextView strikeField = getTextView(R.id.optionStrike);
            TextView expirationDateField = getTextView(R.id.optionExpirationDateText);

            getTextView(R.id.securityName).setText(data.getSecurityName());

            TextView quantity = getTextView(R.id.legQuantity);

            // The same volume precision is used for the summary label here and for the edit field
            // in setupEditLayout.
            int precision = Quote.getVolumePrecision(data.getQuote());

            quantity.setText(NumberFormatter.format(data.getQuantity(), precision));

            // A missing side shows the placeholder text with no color; otherwise the side's own
            // string and color are used.
            String side = (data.getSide() != null) ? getContext().getString(data.getSideResourceId()) : FieldFormatUtil.getNullPrettyValue(getContext());
            Integer colorId = (data.getSide() != null) ? data.getSide().getColorId() : null;
            setupField(legSide, side, colorId);
            setupField(optionType, (data.getOptionType() != null) ? data.getOptionType().name() : FieldFormatUtil.getNullPrettyValue(getContext()), data.isOption());
            setupField(expirationDateField, FieldFormatUtil.getExpirationFormatted(getContext(), data.getExpiration(), ifUseShortExpirationDate(data), false), data.isOption());
            setupField(strikeField, FieldFormatUtil.getLegStrikeFormatted(getContext(), data), data.isOption());

            setupEditLayout(data);

            // Default: bid gets the NEUTRAL color and ask the secondary text color. A quoted leg
            // whose side is in POSITIVE_SIDES swaps them, so ask is NEUTRAL and bid secondary;
            // with no quote or no side both end up NEUTRAL.
            int askColor = android.R.attr.textColorSecondary;
            int bidColor = FieldBehavior.NEUTRAL.getColorId();
            if (data.getQuote() != null && data.getSide() != null) {
                if (Side.POSITIVE_SIDES.contains(data.getSide())) {
                    askColor = bidColor;
                    bidColor = android.R.attr.textColorSecondary;
                }
            } else {
                // no quote or side yet: both prices shown neutral
                askColor = bidColor;
            }

            int dataPrecision = Quote.getPrecisionFor(data.getQuote());

            // Stay null without a quote, so setupField gets no change direction for either price.
            FieldBehavior bidChangeValue = null;
            FieldBehavior askChangeValue = null;
            if (data.getQuote() != null) {
                bidChangeValue = data.getQuote().getBidChangeValue();
                askChangeValue = data.getQuote().getAskChangeValue();
            }

            setupField(bidField, FieldFormatUtil.getLabeledNumberFormatted(getContext(), R.string.bidMobile, data.getBid(), dataPrecision), bidColor, bidChangeValue);
            setupField(askField, FieldFormatUtil.getLabeledNumberFormatted(getContext(), R.string.askMobile, data.getAsk(), dataPrecision), askColor, askChangeValue);

            // Rebuilt on each bind because the section, quantity field and arrow belong to this
            // holder; the height is reset so the row sizes to its content.
            itemView.setOnClickListener(new OpenLegSetupClickListener(getView(R.id.setupLegContainer), getView(R.id.quantityField), getView(R.id.expandedView)));
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        private void setupEditLayout(AdvancedLeg data) {
            boolean isItExistingLeg = data.getId() != null;
            boolean isOption = data.isOption();
            TextView quantityLbl = getTextView(R.id.legQuantity);
            EditText quantity = getEditText(R.id.quantityField);
            Spinner expirationPicker = getSpinner(R.id.optionExpirationDate);
            // Every picker and radio group listener is removed before the programmatic selections,
            // checks and clears below, so binding does not report edits for this leg or for the
            // leg the recycled holder showed before; they are attached again at the end.
            expirationPicker.setOnItemSelectedListener(null);
            Spinner strikePicker = getSpinner(R.id.optionStrikePicker);
            strikePicker.setOnItemSelectedListener(null);
            RadioGroup optionGroup = getRadioGroup(R.id.optionTypeGroup);
            optionGroup.setOnCheckedChangeListener(null);
            optionGroup.clearCheck();
            RadioGroup orderGroup = getRadioGroup(R.id.orderSideGroup);
            orderGroup.setOnCheckedChangeListener(null);
            orderGroup.clearCheck();
            getView(R.id.optionSection).setVisibility(isOption ? View.VISIBLE : View.GONE);
            View removeBtn = getView(R.id.removeLegBtn);

            // The old watcher must go before the text is cleared; otherwise clearing would run
            // checkAndProcessQuantityEx on the previous leg and overwrite its quantity.
            if (quantityTextWatcher != null)
                quantity.removeTextChangedListener(quantityTextWatcher);
            quantityTextWatcher = new QuantityTextWatcher(data, quantityLbl, quantity);

            quantity.getText().clear();

            final int precision = Quote.getVolumePrecision(data.getQuote());

            setFieldValue(quantity, data.getQuantity(), precision);

            // The watcher is added only after setFieldValue, so filling the field during binding
            // is not parsed back into the leg.
            quantity.addTextChangedListener(quantityTextWatcher);
            // On focus the fragment adjusts the field's formatting and the row's position is
            // recorded in editingQuantity; on focus loss the value is parsed again and the
            // formatted label text is written back, which also passes through the watcher once
            // more.
            quantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    ((OptionTicketFragmentEx) legDataProcessor).clearFormattingOnFocus((EditText) v, hasFocus, precision);
                    if (hasFocus) {
                        editingQuantity = getDataList().indexOf(data);
                    } else {
                        editingQuantity = -1;
                        quantity.setText(checkAndProcessQuantityEx(data, quantityLbl, quantity));
                    }
                }
            });
            // Quantity is editable only when no leg is a stock or there is at most one leg; for
            // example, a stock leg plus an option leg disables both fields, and processAdding then
            // sets fixed quantities.
            quantity.setEnabled(!hasStock() || getDataList().size() <= 1);

            if (isOption) {
                // A new leg outside similar mode may pick any expiration; otherwise the list holds
                // only the leg's own expiration.
                if (!isItExistingLeg && !similarMode) {
                    // need to show all expirations
                    expirationPicker.setAdapter(new ExpirationDatesCustomSpinnerAdapter(getContext(), expirationsList));
                } else {
                    // need to show only expiration for current leg
                    expirationPicker.setAdapter(new ExpirationDatesCustomSpinnerAdapter(getContext(), Arrays.asList(data.getExpiration()), true));
                }

                // A date above 0 means an expiration was chosen, so the strikes for it are built;
                // with date 0 the expiration spinner shows no selection and the strike spinner
                // holds a single disabled 0.0 entry.
                if (data.getExpiration().getDate() > 0) {
                    expirationPicker.setSelection(expirationsList.indexOf(data.getExpiration()));
                    setupStrikes(data, strikePicker);
                    strikePicker.setEnabled(true);
                } else {
                    expirationPicker.setSelection(AdapterView.INVALID_POSITION);
                    strikePicker.setAdapter(new StrikeCustomSpinnerAdapter(getContext(), Arrays.asList(new PickerStrikeEntity(0.0))));
                    strikePicker.setEnabled(false);
                }

                // Only a chosen strike is searched for; the first entry with an equal Double
                // strike is selected, and with no match the spinner keeps its default selection.
                if (data.getStrike() > 0) {
                    // find this data in options list
                    Adapter adapter = strikePicker.getAdapter();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (((PickerStrikeEntity) adapter.getItem(i)).getStrike().equals(data.getStrike())) {
                            strikePicker.setSelection(i);
                            break;
                        }
                    }
                }

                // Call and put are each enabled only if the selected strike entry carries that
                // security; when no PickerStrikeEntity is selected both stay enabled, and the
                // group is enabled if either one is.
                Object spinnerItem = strikePicker.getSelectedItem();
                boolean callEnabled = true;
                boolean putEnabled = true;

                if (spinnerItem != null && spinnerItem instanceof PickerStrikeEntity) {
                    PickerStrikeEntity pickerEntity = (PickerStrikeEntity) spinnerItem;
                    Security callSecurity = pickerEntity.getCallSecurity();
                    Security putSecurity = pickerEntity.getPutSecurity();

                    callEnabled = (callSecurity != null);
                    putEnabled = (putSecurity != null);
                }

                optionGroup.setEnabled(callEnabled || putEnabled);

                for (int i = 0, optionCount = optionGroup.getChildCount(); i < optionCount; i++) {
                    View optionButton = optionGroup.getChildAt(i);
                    switch (optionButton.getId()) {
                        case R.id.callBtn:
                            optionButton.setEnabled(callEnabled);
                            break;
                        case R.id.putBtn:
                            optionButton.setEnabled(putEnabled);
                            break;
                    }
                }

                // Because the listener is detached, restoring the stored type here sends no event.
                if (data.getOptionType() != null) {
                    optionGroup.check(data.getOptionType() == OptionType.Call ? R.id.callBtn : R.id.putBtn);
                } else {
                    optionGroup.clearCheck();
                }
            }

            if (data.getSide() != null) {
                orderGroup.check(Side.getButtonIdBySide(data.getSide()));
            } else {
                orderGroup.clearCheck();
            }

            // All side buttons are re-enabled first because a previous leg may have left them
            // disabled; setupButtons then applies its own rules for this leg and quote.
            for (int i = 0, sideCount = orderGroup.getChildCount(); i < sideCount; i++) {
                orderGroup.getChildAt(i).setEnabled(true);
            }
            BaseTradeFragment.setupButtons(getContext(), configurator, orderGroup, data, data.getQuote());
            // Existing and similar legs get locked controls; selection 0 is the only entry their
            // single-expiration adapter holds.
            if (isItExistingLeg || similarMode) {
                expirationPicker.setSelection(0);
                expirationPicker.setEnabled(false);
                strikePicker.setEnabled(false);
                for (View option : optionGroup.getTouchables()) {
                    option.setEnabled(false);
                }
                if (!similarMode) {
                    for (View orderSide : orderGroup.getTouchables()) {
                        orderSide.setEnabled(false);
                    }
                }
                removeBtn.setEnabled(false);
            } else {
                expirationPicker.setEnabled(true);
                removeBtn.setEnabled(true);
            }
            removeBtn.setOnClickListener(new RemoveLegClickListener(data));

            // Errors show only after checkLegs has set showErrors on an unfilled leg; each control
            // is then flagged by its own gap: side null, type or security null, quantity null,
            // expiration date 0, strike 0.0.
            boolean hasError = data.isShowErrors() && !data.isFilledLeg();
            orderGroup.setBackgroundResource(hasError && data.getSide() == null ? R.drawable.shape_with_error_transparent : R.color.transparent);
            optionGroup.setBackgroundResource(hasError && (data.getOptionType() == null || data.getSecurity() == null) ? R.drawable.shape_with_error_transparent : R.color.transparent);
            quantity.setError((hasError && data.getQuantity() == null) ? getContext().getString(R.string.emptyField) : null);
            expirationPicker.setBackgroundResource(hasError && data.getExpiration().getDate() == 0 ? R.drawable.shape_with_error_transparent : R.drawable.spinner_background);
            strikePicker.setBackgroundResource(hasError && data.getStrike() == 0.0 ? R.drawable.shape_with_error_transparent : R.drawable.spinner_background);

            // Listeners are attached last so none of the programmatic changes above fire them; the
            // spinner listeners are set only for option legs.
            optionGroup.setOnCheckedChangeListener(new OptionTypeCheckListener(data, strikePicker));
            orderGroup.setOnCheckedChangeListener(new SideCheckListener(data));

            // Both spinner listeners ignore a selection equal to the leg's stored value, so a
            // current selection delivered again produces no event.
            if (isOption) {
                expirationPicker.setOnItemSelectedListener(new ExpirationDatePickerListener(data));
                strikePicker.setOnItemSelectedListener(new StrikePickerListener(data));
            }

        }
    }

    /**
     * Toggles the setup section; the arrow turns to 180 degrees when expanding and back to 0 when
     * collapsing, and the keyboard is hidden from the quantity field.
     */
    private class OpenLegSetupClickListener implements View.OnClickListener {
        private View section, quantityField, arrow;

        private OpenLegSetupClickListener(View section, View quantityField, View arrow) {
            this.section = section;
            this.quantityField = quantityField;
            this.arrow = arrow;
        }

        @Override
        public void onClick(View v) {
            // Visibility is read before toggling, so isCollapsed tells both expandCollapseView and
            // the arrow which way to go.
            boolean isCollapsed = section.getVisibility() != View.VISIBLE;
            StyleUtil.expandCollapseView(section, isCollapsed);
            arrow.animate().rotation(isCollapsed ? 180 : 0)
                    .setDuration(getContext().getResources().getInteger(R.integer.animationDuration))
                    .start();
            hideKeyboard(quantityField);
            v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Removes its leg from the list before the processor is told with LEG_REMOVED.
     */
    private class RemoveLegClickListener implements View.OnClickListener {
        private AdvancedLeg data;

        private RemoveLegClickListener(AdvancedLeg data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // Keeps editingQuantity pointing at the same leg: removing the focused row clears it,
            // and removing an earlier row shifts it down; for example, editing row 3 and removing
            // row 1 leaves 2. A leg not found (-1) changes nothing.
            int removed = getDataList().indexOf(data);
            if (removed == editingQuantity) {
                editingQuantity = -1;
            } else if (removed >= 0 && removed < editingQuantity) {
                editingQuantity--;
            }
            removeAndNotify(data);
            legDataProcessor.processData(Op.LEG_REMOVED, data);
        }
    }

    /**
     * Parses the field on every text change and writes the quantity into the leg at once; the
     * processor is not notified here.
     */
    private class QuantityTextWatcher extends TextWatcherAdapter {
        private EditText quantityField;
        private TextView legQuantity;
        private AdvancedLeg data;

        private QuantityTextWatcher(AdvancedLeg data, TextView qtyLabel, EditText quantityField) {
            this.data = data;
            this.legQuantity = qtyLabel;
            this.quantityField = quantityField;
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkAndProcessQuantityEx(data, legQuantity, quantityField);
        }
    }

    /**
     * The upper bound is the user's maximum option or stock quantity, depending on the leg; the
     * parsed value is stored on the leg and the label is reformatted, and its text is returned so
     * the focus-loss handler can show the same formatted value in the field.
     */
    private CharSequence checkAndProcessQuantityEx(AdvancedLeg data, TextView qtyLabel, EditText quantityField) {
        int precision = Quote.getVolumePrecision(data.getQuote());
        double value = processBoundsGetValue(quantityField, false, null, (double) (data.isOption() ? userSettings.getMaxOptionsQuantity() : userSettings.getMaxStocksQuantity()), precision);
        data.setQuantity(value);
        qtyLabel.setText(NumberFormatter.format(Double.valueOf(value), precision));
        return qtyLabel.getText();
    }

    /**
     * A strike is applied when the leg has none (0.0) or a different one; the matching call or put
     * security is taken only if a type is already chosen, otherwise OptionTypeCheckListener picks
     * it later from the selected strike.
     */
    private class StrikePickerListener implements AdapterView.OnItemSelectedListener {
        private AdvancedLeg data;

        private StrikePickerListener(AdvancedLeg data) {
            this.data = data;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            PickerStrikeEntity entity = (PickerStrikeEntity) adapterView.getAdapter().getItem(position);

            if (entity != null && entity.getStrike() != null && (data.getStrike() == 0.0 || data.getStrike() != entity.getStrike())) {
                data.setStrike(entity.getStrike());

                if (data.getOptionType() != null) {
                    data.setSecurity(data.getOptionType() == OptionType.Call ? entity.getCallSecurity() : entity.getPutSecurity());
                }

                legDataProcessor.processData(Op.LEG_EDITED, data);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // nothing
        }
    }

    /**
     * clearCheck delivers -1, which is ignored; only a side that differs from the stored one is
     * saved and reported.
     */
    private class SideCheckListener implements RadioGroup.OnCheckedChangeListener {
        private AdvancedLeg data;

        private SideCheckListener(AdvancedLeg data) {
            this.data = data;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != -1) {
                Side newSide = Side.getByButtonId(checkedId);
                if (data.getSide() == null || !data.getSide().equals(newSide)) {
                    data.setSide(newSide);
                    legDataProcessor.processData(Op.LEG_EDITED, data);
                }
            }
        }
    }

    /**
     * A new call/put choice also takes the security for that type from the currently selected
     * strike entry before LEG_EDITED is sent; -1 and unchanged types are ignored.
     */
    private class OptionTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
        private AdvancedLeg data;
        private Spinner optionStrikePicker;

        private OptionTypeCheckListener(AdvancedLeg data, Spinner optionStrikePicker) {
            this.data = data;
            this.optionStrikePicker = optionStrikePicker;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != -1) {
                OptionType newType = checkedId == R.id.callBtn ? OptionType.Call : OptionType.Put;
                if (data.getOptionType() == null || !data.getOptionType().equals(newType)) {
                    data.setOptionType(newType);

                    Object spinnerItem = optionStrikePicker.getSelectedItem();

                    if (spinnerItem != null && spinnerItem instanceof PickerStrikeEntity) {
                        data.setSecurity(data.getOptionType() == OptionType.Call ? ((PickerStrikeEntity) spinnerItem).getCallSecurity() : ((PickerStrikeEntity) spinnerItem).getPutSecurity());
                    }

                    legDataProcessor.processData(Op.LEG_EDITED, data);
                }
            }
        }
    }

    /**
     * Any pick counts while the leg has no date (0); a new expiration resets the strike to 0.0 and
     * sends LEG_EDITED_EXPIRATION so the processor can supply its strikes.
     */
    private class ExpirationDatePickerListener implements AdapterView.OnItemSelectedListener {
        private AdvancedLeg data;

        private ExpirationDatePickerListener(AdvancedLeg data) {
            this.data = data;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            Expiration expiration = ((ExpirationDatesCustomSpinnerAdapter) adapterView.getAdapter()).getItem(position);

            if (data.getExpiration().getDate() == 0 || (!data.getExpiration().equals(expiration))) {
                data.setExpiration(expiration);
                data.setStrike(0.0);

                legDataProcessor.processData(Op.LEG_EDITED_EXPIRATION, data);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // do nothing
        }
    }

    /**
     * A new leg outside similar mode lists one entry per option of its expiration from optionMap;
     * if none are loaded, the processor is sent LEG_EDITED_EXPIRATION and the spinner gets an
     * empty adapter. Existing and similar legs get only their current strike.
     */
    private void setupStrikes(AdvancedLeg data, Spinner strikePicker) {
        List<PickerStrikeEntity> strikeList = new ArrayList<>();

        if (data.getId() == null && !similarMode) {
            List<Option> options = optionMap.get(data.getExpiration());
            if (options == null || options.isEmpty()) {
                legDataProcessor.processData(Op.LEG_EDITED_EXPIRATION, data);
            } else {
                for (Option option : options) {
                    strikeList.add(new PickerStrikeEntity(option.getStrike(), option));
                }
            }
        } else {
            strikeList.add(new PickerStrikeEntity(data.getStrike()));
        }

        StrikeCustomSpinnerAdapter adapter = new StrikeCustomSpinnerAdapter(getContext(), strikeList);
        adapter.updateLast(quoteParentSecurity);
        strikePicker.setAdapter(adapter);
    }

    /**
     * Same condition that locks the pickers in setupEditLayout.
     */
    private boolean ifUseShortExpirationDate(AdvancedLeg data) {
        return data.getId() != null || similarMode;
    }

    /**
     * Delegates to the fragment with null as its third argument.
     */
    private void setFieldValue(EditText field, Double value, int precision) {
        ((OptionTicketFragmentEx) legDataProcessor).setFieldValue(field, value, null, precision);
    }

    private double processBoundsGetValue(EditText field, boolean minValueAllowed, Double defaultValueIfBelowMin, Double maxValueAllowed, int precision) {
        return ((OptionTicketFragmentEx) legDataProcessor).processBoundsGetValue(field, minValueAllowed, defaultValueIfBelowMin, maxValueAllowed, precision);
    }

    /**
     * Linear scan; an empty list returns false, as in hasOption.
     */
    public boolean hasStock() {
        for (AdvancedLeg leg : getDataList()) {
            if (!leg.isOption()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasOption() {
        for (AdvancedLeg leg : getDataList()) {
            if (leg.isOption()) {
                return true;
            }
        }
        return false;
    }

    private Drawable getDrawable(int resId) {
        return ((BaseToolbarActivity) getContext()).getDrawableById(resId);
    }

    /**
     * The focused row is skipped so a rebind does not clear the text being typed; its new quote is
     * already stored on the leg and shows at the next bind.
     */
    private void checkBeforeNotifyItemChanged(int position) {
        if (position != editingQuantity) {
            notifyDataItemChanged(position);
        }
    }

    /**
     * Only the first leg whose security equals the quote's is updated, and true is returned right
     * away; legs with no security are skipped, and false means no leg matched.
     */
    public boolean updateQuote(Quote quote) {
        for (int i = 0; i < getDataList().size(); i++) {
            AdvancedLeg data = getDataItem(i);
            if ((data.getSecurity() != null) && (data.getSecurity().equals(quote.getSecurity()))) {
                data.setQuote(quote);
                checkBeforeNotifyItemChanged(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Only a mix of stock and option legs is changed: every option gets quantity 1 and every stock
     * 100, overriding typed values, which matches the quantity fields being disabled for such a
     * mix.
     */
    public void processAdding() {
        if (hasStock() && hasOption()) {
            for (int i = 0; i < getDataList().size(); i++) {
                AdvancedLeg data = getDataItem(i);
                if (data.isOption()) {
                    data.setQuantity(1);
                } else {
                    data.setQuantity(100);
                }
                notifyDataItemChanged(i);
            }
        }
    }

    /**
     * The first unfilled leg makes every unfilled leg show errors and returns false. Filled legs
     * collect their security ids, and a repeated id returns false without flagging anything; for
     * example, two filled legs on the same security id fail at the second one.
     */
    public boolean checkLegs() {
        List<Object> usedSecurities = new ArrayList<>();
        for (int i = 0, legsCount = getDataList().size(); i < legsCount; i++) {
            AdvancedLeg leg = getDataItem(i);
            if (!leg.isFilledLeg()) {
                for (int k = 0; k < legsCount; k++) {
                    AdvancedLeg dataItem = getDataItem(k);
                    if(!dataItem.isFilledLeg()) {
                        dataItem.setShowErrors(true);
                        notifyDataItemChanged(k);
                    }
                }
                return false;
            } else {
                if (usedSecurities.contains(leg.getSecurity().getId())) {
                    return false;
                }
                usedSecurities.add(leg.getSecurity().getId());
            }
        }
        return true;
    }
}
