/*
 * A single-leg stock order screen built on BaseTradeFragment, holding one Leg plus the latest
 * quote and position for that leg's security. Quote and position responses in onMessageOk rebuild
 * the side, quantity and price controls through setupTradeDependencies and refresh the
 * estimated-price label. Changing the side or order type refills the limit and stop prices from
 * ask or bid, and can set quantity from the open position. getData copies side, quantity and the
 * away amount into the trade, shows a progress dialog and sends the trade for verification.
 */
package com.daltatro.etnamobile.android.fragment.trade;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.adapters.BaseSpinnerAdapter;
import com.daltatro.etnamobile.android.entities.AwayAmountSettings;
import com.daltatro.etnamobile.android.entities.ExtendedHoursSettings;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.TimeInForceSettings;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.Logger;
import com.flurry.android.FlurryAgent;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.ShowcaseViewType;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TradeFragment extends BaseTradeFragment {

    private Leg leg;
    private ScreenViewHolder vhp;
    protected ArrayAdapter<AwayAmountItem> awayAmountAdapter;
    protected String selectedAwayAmount;
    private AwayAmountSettings awayAmountSettings;
    private Quote quoteFirstLeg;
    private Position position;

    public TradeFragment() {
        // The three response types passed here are exactly the ones the switch in onMessageOk
        // handles.
        super(Arrays.asList(ResponseType.QUOTE_UPDATE, ResponseType.GET_POSITIONS, ResponseType.POSITION_UPDATE));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View viewItem = inflater.inflate(R.layout.trade_layout, container, false);
        return viewItem;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // ScreenViewHolder looks views up through getView(), which is only set after onCreateView
        // has returned. It is built before the super call, so vhp is already set if the base class
        // calls an overridden hook such as initControls from there.
        vhp = new ScreenViewHolder();
        super.onActivityCreated(savedInstanceState);
        FlurryAgent.logEvent("Trade screen was opened");
    }

    @Override
    protected void initControls(ApplicationConfigurator configurator) {
        super.initControls(configurator);
        awayAmountSettings = configurator.getAwayAmountSettings();
        setupButtons(getContext(), configurator, vhp.orderSideGroup, leg, quoteFirstLeg);
        // The check is cleared before the listener is attached, so clearing it fires no side
        // callback here.
        vhp.orderSideGroup.clearCheck();
        vhp.orderSideGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Every side change refills the limit and stop prices from the current quote. It
                // can also replace the quantity with the position size.
                setupOrderSideGroup(i, quoteFirstLeg, position);
            }
        });

        // The extended listener keeps the base order-type behaviour and then reapplies side-based
        // prices, because the price fields can change with the order type.
        vh.orderTypeGroup.setOnCheckedChangeListener(new OrderTypeChangeListenerExtended());

        String awayAmountFormatter = getResources().getString(R.string.gp2tAwayAmountDisplay);
        List<AwayAmountItem> awayAmountItems = new ArrayList<AwayAmountItem>();
        // Each configured away-amount string becomes one spinner item, labelled through the
        // gp2tAwayAmountDisplay format resource.
        for (String awayAmount : awayAmountSettings.getAwayAmount())
            awayAmountItems.add(new AwayAmountItem(awayAmount, awayAmountFormatter));

        awayAmountAdapter = new BaseSpinnerAdapter<>(requireContext(), awayAmountItems);
        vhp.awayAmountPicker.setAdapter(awayAmountAdapter);
        // The first configured amount is preselected so an estimate can be shown before the user
        // picks one. With an empty list, selectedAwayAmount stays null and the estimated price
        // stays null.
        if (awayAmountSettings.getAwayAmount().length > 0)
            selectedAwayAmount = awayAmountSettings.getAwayAmount()[0];
        vhp.awayAmountPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the raw string is stored; it is parsed with Double.parseDouble when the
                // estimate or the trade price is computed.
                selectedAwayAmount = ((AwayAmountItem) parent.getAdapter().getItem(position)).valueString;
                updateEstimatedPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void setupDefaults(UserSettings userSettings) {
        super.setupDefaults(userSettings);
        // RadioGroup.check does nothing when the id is already checked, so clearing first makes
        // sure the side listener runs for Buy.
        vhp.orderSideGroup.clearCheck();
        vhp.orderSideGroup.check(Side.getButtonIdBySide(Side.Buy));
        // The default quantity comes from user settings, is capped by the maximum stock quantity
        // and uses precision 0, so whole shares.
        setFieldValue(vhp.quantityField, (double) userSettings.getStocks(), (double) userSettings.getMaxStocksQuantity(), 0);
    }

    @Override
    protected void setupTrade(Trade trade) {
        // The first leg of the incoming trade wins. Otherwise the leg from an earlier call is
        // kept, and only when neither exists is a new Buy leg created below.
        leg = (trade != null && !trade.getLegs().isEmpty()) ? trade.getLegs().get(0) : leg;
        if (leg == null)
            leg = new Leg(Side.Buy, userSettings.getStocks(), selectedSecurity);

        setupTradeDependencies(trade, quoteFirstLeg, position);
        String exchange = (trade != null && trade.getExchange() != null) ? trade.getExchange() : selectedExchange;
        // The exchange comes from the trade if it has one, else the current selection. The last
        // argument is true only for a leg without an id, i.e. a new order.
        setupExchanges(exchange, leg, leg.getId() == null);
        // The quote and position are requested before subscribing. Their replies reach onMessageOk
        // and may rebuild the controls again.
        requestDataForLeg(leg);
        subscribeLegToQuotes(leg);
    }

    /**
     * Rebuilds every control from the leg and an optional trade. It is called from setupTrade and
     * again from onMessageOk when a more complete quote or the first matching position arrives, so
     * it must tolerate repeated calls and a null trade, quote or position.
     */
    private void setupTradeDependencies(Trade trade, Quote quoteFirstLeg, Position position) {
        setupButtons(getContext(), configurator, vhp.orderSideGroup, leg, quoteFirstLeg);
        vhp.orderSideGroup.clearCheck();
        // Checking the side fires the side listener, which fills the limit and stop prices from
        // the quote passed to this call.
        vhp.orderSideGroup.check(Side.getButtonIdBySide(leg.getSide()));
        setFieldValue(vhp.quantityField, leg.getQuantity(), (double) userSettings.getMaxStocksQuantity(), Quote.getVolumePrecision(quoteFirstLeg));

        if (trade != null && trade.getOrderType() != null)
            setupOrderType(trade.getOrderType(), false);
        setupPriceFields(trade);
        // Extended hours are first set from the current selections. They are overridden just below
        // only when the trade carries both a time in force and an order type.
        setupExtendedHours(selectedTimeInForce, selectedExtendedHours);

        if (trade != null && trade.getTimeInForce() != null && trade.getOrderType() != null) {
            setupTimeInForce(trade.getOrderType(), trade.getTimeInForce());
            if (trade.getExtendedHours() != null)
                setupExtendedHours(selectedTimeInForce, trade.getExtendedHours());
        }

        // All-or-none comes from the trade when it has a value, otherwise the checkbox keeps its
        // current state.
        boolean aon = trade != null && trade.isAllOrNone() != null ? trade.isAllOrNone() : vh.allOrNoneBox.isChecked();
        setupAllOrNone(aon, false, leg.getId() != null, false);

        // A leg with an id is an existing order, so side and order type are locked. The trade's
        // comment is restored into the comment field.
        if (leg.getId() != null) {
            for (View view : vhp.orderSideGroup.getTouchables())
                view.setEnabled(false);
            for (View view : vh.orderTypeGroup.getTouchables())
                view.setEnabled(false);
            if (trade != null)
                vh.commentField.setText(trade.getComment());
        }
    }

    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);
        switch (response.getResponseType()) {
            case QUOTE_UPDATE:
                Quote quote = (Quote) response.getResult();
                // Quotes for any other security are ignored, as are all quotes while no leg or
                // security is set.
                if (leg == null || leg.getSecurity() == null || !leg.getSecurity().equals(quote.getSecurity()))
                    break;

                int precision = Quote.getPrecisionFor(quote);
                // A full rebuild happens only for the first quote, for the first quote that has
                // fields, or when the precision changes. For example, a move from 2 to 4 decimals
                // reformats the trailing-amount and limit-offset fields before the rebuild.
                if (quoteFirstLeg == null || (!quoteFirstLeg.hasFields() && quote.hasFields()) ||
                        quoteFirstLeg.getPrecision() != precision) {
                    quoteFirstLeg = new Quote(quote);
                    setFieldValue(vh.trailingAmountField, null, null, getTrailingPrecision(vh.trailingStopAmountType.getCheckedRadioButtonId(), precision));
                    setFieldValue(vh.limitOffsetField, null, null, getTrailingPrecision(vh.limitOffsetType.getCheckedRadioButtonId(), precision));
                    setupTradeDependencies(initTrade, quoteFirstLeg, position);
                }

                // The latest quote is always stored, even without a rebuild, so the estimate below
                // uses current ask and bid.
                quoteFirstLeg = new Quote(quote);
                updateEstimatedPrice();
                break;
            case GET_POSITIONS:
                // A non-empty position list triggers a request for this leg's own position, which
                // comes back as POSITION_UPDATE.
                List<?> results = (List<?>) response.getResult();
                if (!results.isEmpty()) {
                    if (leg != null)
                        DataManager.getInstance().getmPositionData().requestPositionFor(leg.getSecurity());
                }
                break;
            case POSITION_UPDATE:
                Position p = (Position) response.getResult();
                // Only the first matching position is applied; later updates for the same security
                // are ignored once position is set.
                if (leg != null && p.getSecurity().equals(leg.getSecurity()) && position == null) {
                    position = p;
                    setupTradeDependencies(initTrade, quoteFirstLeg, position);
                }
                break;
        }
    }

    @Override
    protected void onRequestDataAsync() {
        super.onRequestDataAsync();
        // The leg's quote and position are requested in addition to whatever the base class
        // requests; a null leg is skipped.
        requestDataForLeg(leg);
    }

    private void requestDataForLeg(Leg leg) {
        if (leg != null) {
            DataManager.getInstance().getmQuoteData().requestQuoteFor(leg.getSecurity());
            DataManager.getInstance().getmPositionData().requestPositionFor(leg.getSecurity());
        }
    }


    @Override
    protected void onSubscribeToQuotesAsync() {
        super.onSubscribeToQuotesAsync();
        // The leg's security is subscribed after the base subscriptions; a null leg is skipped.
        subscribeLegToQuotes(leg);
    }

    private void subscribeLegToQuotes(Leg leg) {
        if (leg != null)
            DataManager.getInstance().getmQuoteData().subscribeToQuotes(leg.getSecurity());
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
        super.onUnsubscribeFromQuotesAsync();
        // Mirrors subscribeLegToQuotes so the leg's security is unsubscribed together with the
        // base subscriptions.
        if (leg != null)
            DataManager.getInstance().getmQuoteData().unsubscribeFromQuotes(leg.getSecurity());
    }

    /**
     * buttonId is the checked side button id. Ids other than the four side buttons, including -1,
     * give a null price.
     */
    private void setupOrderSideGroup(@IdRes int buttonId, Quote quote, Position position) {
        Logger.printToLog("setupOrderSideGroup");
        if (quote != null) {
            Double price;
            // Buy and buy-to-cover use the ask, while sell and sell-short use the bid. Both the
            // limit and the stop field get the same price at the quote's precision.
            switch (buttonId) {
                case R.id.buyOrderBtn:
                case R.id.buyToCoverOrderBtn:
                    price = quote.getAsk();
                    break;
                case R.id.sellOrderBtn:
                case R.id.sellShortOrderBtn:
                    price = quote.getBid();
                    break;
                default:
                    price = null;
            }
            int precision = quote.getPrecision();
            setFieldValue(vh.limitPriceField, price, null, precision);
            setFieldValue(vh.stopPriceField, price, null, precision);
        }

        if (position != null) {
            Double positionQuantity = position.getQuantity();
            int tildaPrecision = Quote.getVolumePrecision(quote);
            // The quantity is only replaced when the side closes the position. A short of -100
            // with buy-to-cover sets 100, and a long of 50 with sell sets 50. Other combinations
            // leave the quantity unchanged.
            if (positionQuantity < 0 && buttonId == R.id.buyToCoverOrderBtn)
                setFieldValue(vhp.quantityField, -positionQuantity, null, tildaPrecision);
            else if (positionQuantity > 0 && buttonId == R.id.sellOrderBtn)
                setFieldValue(vhp.quantityField, positionQuantity, null, tildaPrecision);
        }
    }

    private void updateEstimatedPrice() {
        if (quoteFirstLeg == null)
            return;

        // The quantity is read and bounds-checked with the same maximum and volume precision as
        // getData, but here the false argument is passed as well.
        Double quantity = processBoundsGetValue(vhp.quantityField, false, null, (double)userSettings.getMaxStocksQuantity(), Quote.getVolumePrecision(quoteFirstLeg));
        Side side = Side.getByButtonId(vhp.orderSideGroup.getCheckedRadioButtonId());
        Double awayAmount = selectedAwayAmount != null ? Double.parseDouble(selectedAwayAmount) : null;

        Double estimatedPrice = null;
        // Buy sides subtract the away amount from the ask, and sell sides add it to the bid. With
        // an ask of 10.00 and an away amount of 0.05, a buy estimates 9.95; with a bid of 10.00, a
        // sell estimates 10.05.
        switch (side) {
            case Buy:
            case BuyToCover:
                if (quoteFirstLeg.getAsk() != null && awayAmount != null)
                    estimatedPrice = quoteFirstLeg.getAsk() - awayAmount;
                break;
            case Sell:
            case SellShort:
                if (quoteFirstLeg.getBid() != null && awayAmount != null)
                    estimatedPrice = quoteFirstLeg.getBid() + awayAmount;
                break;
        }

        // quantity and estimatedPrice may be null here, for example with no ask or no selected
        // away amount.
        vhp.estimatedPriceValue.setText(FieldFormatUtil.getDollarsFormatted(getContext(), quantity, estimatedPrice, quoteFirstLeg, false));
    }

    @Override
    protected boolean isExtendedHoursEnabled(ExtendedHoursSettings val) {
        // Whether extended hours are allowed depends on the current leg and the given setting.
        return allowExtHoursFor(leg, val);
    }

    @Override
    protected boolean isTimeInForceEnabled(TimeInForceSettings val) {
        // Every time-in-force setting is enabled on this screen.
        return true;
    }

    @Override
    protected int getPricePrecision() {
        // Price precision follows the latest stored quote for the leg.
        return Quote.getPrecisionFor(quoteFirstLeg);
    }

    @Override
    protected boolean getData() {
        // If the base class rejects the shared fields, nothing is added to the trade and no
        // request is sent.
        if (!super.getData())
            return false;

        // The trade takes the leg's id, so an existing order keeps its id on resubmission; a new
        // order has none.
        trade.setId(leg.getId());
        Double quantity = processBoundsGetValue(vhp.quantityField, null, (double)userSettings.getMaxStocksQuantity(), Quote.getVolumePrecision(quoteFirstLeg));
        leg.setQuantity(quantity);
        leg.setSide(Side.getByButtonId(vhp.orderSideGroup.getCheckedRadioButtonId()));
        trade.addLeg(leg);

        // For a GP2T order the trade price carries the selected away amount rather than a market
        // price.
        if (OrderType.getByButtonId(vh.orderTypeGroup.getCheckedRadioButtonId()) == OrderType.GP2T) {
            Double awayAmount = selectedAwayAmount != null ? Double.parseDouble(selectedAwayAmount) : null;
            trade.setPrice(awayAmount);
        }

        // Good-till-date orders expire two months from now (epoch seconds)
        if (TimeInForce.GoodTillDate == trade.getTimeInForce()) {
            // Calendar.add clamps the day of month, so two months after Dec 31 gives the last day
            // of February.
            Calendar twoMonthsLater = Calendar.getInstance();
            twoMonthsLater.add(Calendar.MONTH, 2);
            trade.setExpireDate(String.valueOf(twoMonthsLater.getTimeInMillis() / 1000));
        }

        // The progress dialog is shown before the verify request is sent, and true is returned to
        // signal the data was accepted.
        alertDialog = AlertBuilder.createProgressDialog(getActivity(), getString(R.string.verifying));
        alertDialog.show();
        DataManager.getInstance().sendVerifyTrade(trade);
        return true;
    }

    @Override
    protected void showTutorial() {
        // Five showcases run in order: side, quantity, order type, duration and exchange. Each
        // starts from the hide callback of the one before it.
        try {
            TutorialManager.getInstance().showShowcase(getActivity(),
                    TutorialManager.TutorialKey.SHOW_ORDER_SIDE,
                    new ViewTarget(vhp.orderSideGroup, ShowcaseViewType.OVAL),
                    R.string.selectOrderSideTitle,
                    R.string.selectOrderSideMessage,
                    new TutorialManager.ShowcaseListenerAdapter() {
                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                            TutorialManager.getInstance().showShowcase(getActivity(),
                                    TutorialManager.TutorialKey.SHOW_QUANTITY,
                                    new ViewTarget(R.id.quantityField, getActivity(), ShowcaseViewType.OVAL),
                                    R.string.quantityFieldMobile,
                                    R.string.selectQuantityMessage,
                                    new TutorialManager.ShowcaseListenerAdapter() {
                                        @Override
                                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                                            TutorialManager.getInstance().showShowcase(getActivity(),
                                                    TutorialManager.TutorialKey.SHOW_ORDER_TYPE,
                                                    new ViewTarget(R.id.orderTypeGroup, getActivity(), ShowcaseViewType.OVAL),
                                                    R.string.orderTypeMobile,
                                                    R.string.selectOrderTypeMessage,
                                                    new TutorialManager.ShowcaseListenerAdapter() {
                                                        @Override
                                                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                                                            TutorialManager.getInstance().showShowcase(getActivity(),
                                                                    TutorialManager.TutorialKey.SHOW_DURATION,
                                                                    new ViewTarget(R.id.timeInForceGroup, getActivity(), ShowcaseViewType.OVAL),
                                                                    R.string.selectTIFTitle,
                                                                    R.string.selectTIFMessage,
                                                                    new TutorialManager.ShowcaseListenerAdapter() {
                                                                        @Override
                                                                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                                                                            TutorialManager.getInstance().showShowcase(getActivity(),
                                                                                    TutorialManager.TutorialKey.SHOW_EXCHANGE,
                                                                                    new ViewTarget(R.id.exchangePicker, getActivity(), ShowcaseViewType.OVAL),
                                                                                    R.string.exchangeFieldMobile,
                                                                                    R.string.selectExchangeMessage);
                                                                        }
                                                                    });
                                                        }
                                                    });
                                        }
                                    });
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the base order-type handling, then reapplies prices and position quantity using the
     * checked side button id.
     */
    private class OrderTypeChangeListenerExtended extends BaseTradeFragment.OrderTypeChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
            super.onCheckedChanged(radioGroup, i);
            // The side group's checked id is passed, not i, because i is the order-type button id
            // and setupOrderSideGroup switches on side ids.
            setupOrderSideGroup(vhp.orderSideGroup.getCheckedRadioButtonId(), quoteFirstLeg, position);
        }
    }

    /**
     * Spinner item pairing a raw away-amount string with its display format; toString supplies the
     * text the spinner shows.
     */
    private static class AwayAmountItem {
        public AwayAmountItem(String valueString, String formatterString) {
            this.valueString = valueString;
            this.formatterString = formatterString;
        }

        private final String valueString;
        private final String formatterString;
        public String displayString;

        @Override
        public @NotNull
        String toString() {
            // The label is formatted once, with valueString as the only format argument, and then
            // reused.
            if (displayString == null)
                displayString = String.format(formatterString, valueString);
            return displayString;
        }
    }

    /**
     * Holds the views specific to this screen; shared controls such as the order type group come
     * from the base holder vh.
     */
    private class ScreenViewHolder {
        private EditText quantityField;
        private RadioGroup orderSideGroup;
        public Spinner awayAmountPicker;
        public TextView estimatedPriceValue;

        private ScreenViewHolder() {
            // These lookups need the fragment's view, so the holder must be created after
            // onCreateView.
            quantityField = (EditText) getView().findViewById(R.id.quantityField);
            orderSideGroup = (RadioGroup) getView().findViewById(R.id.orderSideGroup);
            awayAmountPicker = (Spinner) getView().findViewById(R.id.awayAmountPicker);
            estimatedPriceValue = (TextView) getView().findViewById(R.id.estimatedPriceValue);
        }
    }
}
