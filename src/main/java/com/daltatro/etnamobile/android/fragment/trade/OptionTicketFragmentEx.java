/*
 * Builds a multi-leg option order ticket on top of the shared trade screen: a list of legs, a
 * debit or credit estimate and a recognized strategy name. Legs come from the trade being opened
 * or are added through the toolbar, and each leg edit refreshes the quotes, price fields and order
 * settings. Quote, option chain and expiration replies arrive through onMessageOk and update the
 * leg adapter, which also reports leg changes back through processData. The precision field
 * carries the largest quote precision between calls so that price fields are reformatted only when
 * it changes. getData checks the legs and then sends a verify request with the legs and a spread
 * count.
 */
package com.daltatro.etnamobile.android.fragment.trade;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.adapters.LegRecyclerAdapter;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.ExtendedHoursSettings;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.TimeInForceSettings;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.operations.GetOptionsOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.NumberFormatter;
import com.daltatro.etnamobile.android.utils.OptionStrategyRecognizer;
import com.flurry.android.FlurryAgent;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.ShowcaseViewType;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OptionTicketFragmentEx extends BaseTradeFragment implements DataProcessor<AdvancedLeg> {

  /**
   * Bundle key for keeping modifyMode across recreation; it is used only when the intent does not
   * carry the mode.
   */
  private static final String IS_MODIFY_MODE = "optionTicket_Modify_Mode";
  private LegRecyclerAdapter legAdapter;
  /**
   * True when an existing order is being modified: the add-leg menu is hidden, order type buttons
   * are disabled and the trade id is taken from the first leg.
   */
  private boolean modifyMode;
  /**
   * True when a similar order is being built: the add-leg menu is hidden like in modify mode, but
   * order type buttons stay enabled.
   */
  private boolean similarMode;
  private ScreenViewHolder vhp;
  /**
   * Largest quote precision found by the last full run of updateMarketInfo. It is reset to 0
   * whenever a leg is still waiting for its quote, so the next run with quotes present counts as a
   * precision change.
   */
  private int precision = 0;

  /**
   * Holds this screen's own views. Its field initializers call getView(), so it can only be built
   * once the fragment view exists. numberDialog stays null until initControls assigns it.
   */
  private class ScreenViewHolder {

    private RecyclerView legList = (RecyclerView) getView().findViewById(R.id.dataList);

    private TextView spreadsNumberView = (TextView) getView().findViewById(R.id.spreadsNumberText);
    private View number_settings_layout = LayoutInflater.from(getActivity()).inflate(R.layout.number_settings_layout, null);
    private AlertDialog numberDialog;
    private NumberPicker numberPicker = (NumberPicker) number_settings_layout.findViewById(R.id.numberSettingPicker);
    private TextView marketInfo = (TextView) getView().findViewById(R.id.marketInfo);
    private TextView strategyNameTextView = (TextView) getView().findViewById(R.id.strategyInfo);

  }

  public OptionTicketFragmentEx() {
    super(Arrays.asList(ResponseType.QUOTE_UPDATE, ResponseType.GET_OPTIONS, ResponseType.GET_EXPIRATIONS));
  }

  @Override
  public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.option_ticket_2, container, false);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Only the mode flag is saved; legs are rebuilt from the trade on recreation.
    outState.putBoolean(IS_MODIFY_MODE, modifyMode);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onPause() {
    super.onBackPressed();
    super.onPause();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    final Intent intent = getActivity().getIntent();
    // An intent extra takes priority over saved state, so a relaunch with an explicit mode ignores
    // the restored flag.
    if (intent.hasExtra("optionTicket_Mode_Data")) {
      modifyMode = intent.getBooleanExtra("optionTicket_Mode_Data", false);
    } else if (savedInstanceState != null) {
      modifyMode = savedInstanceState.getBoolean(IS_MODIFY_MODE);
    }
    if (intent.hasExtra("OPTION_TICKET_SIMILAR_MODE")) {
      similarMode = intent.getBooleanExtra("OPTION_TICKET_SIMILAR_MODE", false);
    }
    // Built before the super call, so vhp is already set for any of this class's overrides that
    // the super call reaches.
    vhp = new ScreenViewHolder();
    super.onActivityCreated(savedInstanceState);
    // The title is set only when no silent-trade listener is attached.
    if (silentTradeFinishedListener == null) {
      getActivity().setTitle(R.string.optionTicketTitleMobile);
    }
    FlurryAgent.logEvent("Option trade screen was opened");
  }

  @Override
  protected void initControls(ApplicationConfigurator config) {
    super.initControls(config);
    vhp.legList.setPadding(0, 0, 0, 0);
    // Starts with an empty leg list; legs arrive later through setupTrade or the add menu, and
    // this fragment receives the adapter's leg events through processData.
    legAdapter = new LegRecyclerAdapter(getActivity(), new ArrayList<AdvancedLeg>(), this, config, similarMode);
    initRecyclerView(vhp.legList, legAdapter);
    vhp.spreadsNumberView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vhp.numberDialog.show();
      }
    });

    // The spread count can never go below 1. The upper bound and the starting value come later
    // from setupDefaults.
    vhp.numberPicker.setMinValue(1);
    vhp.numberDialog = AlertBuilder.createAlertFromViewWithoutButtons(getActivity(), getString(R.string.optionSpreadsMobile), vhp.number_settings_layout);
    // Every dismissal, however it happens, copies the picked value into the spread label. The
    // value itself is read again from the picker when the order is sent.
    vhp.numberDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
        int val = vhp.numberPicker.getValue();
        setupSpreadNumber(val);
      }
    });
    setupSpreadNumber(vhp.numberPicker.getValue());
    setupSpreadSelector(legAdapter);
    updateMarketInfo(true);
  }

  @Override
  protected void setupDefaults(final UserSettings settings) {
    super.setupDefaults(settings);
    // The maximum is set before the value because NumberPicker clamps setValue to the current
    // range, so a saved count above the old maximum would otherwise be cut.
    vhp.numberPicker.setMaxValue(settings.getMaxSpreadsQuantity());
    vhp.numberPicker.setValue(settings.getSpreads());
    setupSpreadNumber(vhp.numberPicker.getValue());
    // legAdapter is null if this runs before initControls, and then the settings reach the adapter
    // only through its constructor.
    if (legAdapter != null) {
      legAdapter.setUserSettings(settings);
    }
  }

  @Override
  protected void setupTrade(Trade trade) {
    if (trade != null) {
      // The trade's legs are cast through a raw Collection to reach the AdvancedLeg element type.
      // If the trade is null, the list is left as it is.
      legAdapter.update((Collection<AdvancedLeg>) (Collection) trade.getLegs());
    }
    updateMarketInfo(true);
    requestDataForTrade(trade);
    setupTradeDependencies(trade);
    if (trade != null && modifyMode) {
      vh.commentField.setText(trade.getComment());
    }
  }

  /**
   * Reapplies every order setting that depends on the current legs. It runs after each leg change
   * and after quote updates that change precision, so it must stay safe to call repeatedly.
   */
  private void setupTradeDependencies(Trade trade) {
    updateMenu();
    // Falls back to the order type already selected on screen when the trade is null or carries no
    // order type.
    OrderType orderType = (trade == null || trade.getOrderType() == null) ? this.selectedOrderType : trade.getOrderType();
    setupOrderType(orderType, legAdapter.getDataList().size() > 1);
    setupSpreadSelector(legAdapter);
    // In modify or similar mode with at least one leg, the price fields are filled from the trade.
    // Only modify mode locks the order type buttons.
    if ((modifyMode || similarMode) && !legAdapter.isEmpty()) {
      getActivity().invalidateOptionsMenu();
      if (!similarMode) {
        for (View view : vh.orderTypeGroup.getTouchables()) {
          view.setEnabled(false);
        }
      }
      setupPriceFields(trade);
    }

    // Applies the current selections first; the trade's time in force and extended hours then
    // override them when the trade has both an order type and a time in force.
    setupExtendedHours(selectedTimeInForce, selectedExtendedHours);
    if (trade != null && trade.getTimeInForce() != null && trade.getOrderType() != null) {
      setupTimeInForce(trade.getOrderType(), trade.getTimeInForce());

      if (trade.getExtendedHours() != null) {
        setupExtendedHours(selectedTimeInForce, trade.getExtendedHours());
      }
    }
    // The exchange setup is given the most recently added leg, or null when the list is empty.
    // Exchange choice is editable only outside modify mode.
    final AdvancedLeg lastLeg = legAdapter.getDataList().isEmpty() ?
        null : legAdapter.getDataList().get(legAdapter.getDataList().size() - 1);
    setupExchanges(trade != null && trade.getExchange() != null ?
        trade.getExchange() : selectedExchange, lastLeg, !modifyMode);
    // The trade's all-or-none flag wins; otherwise the checkbox state is kept. Whether more than
    // one leg exists is also passed on.
    setupAllOrNone(trade != null && trade.isAllOrNone() != null ?
        trade.isAllOrNone() : vh.allOrNoneBox.isChecked(), legAdapter.getDataList().size() > 1, modifyMode, similarMode);
    // Subscribes again so that legs added or edited since the last call also get quotes.
    subscribeLegsToQuotes();
  }

  private void setupSpreadNumber(int number) {
    vhp.spreadsNumberView.setText(FieldFormatUtil.getLabeledNumberFormatted(getActivity(), R.string.optionSpreadsMobile, number, 0));
  }

  @Override
  public void initMenu(Toolbar menu) {
    // The add menu exists only for new orders, so modify and similar modes keep the legs they were
    // opened with.
    if (!modifyMode && !similarMode) {
      menu.getMenu().clear();
      menu.inflateMenu(R.menu.add_menu);
      if (legAdapter != null) {
        // Adding is allowed only while the leg count is below the configured maximum, and this is
        // rechecked through updateMenu after each leg change.
        menu.getMenu().findItem(R.id.addBtn).setEnabled(
            legAdapter.getDataList().size() < configurator.getMaxLegsCount()
        );
      }
      menu.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          if (item.getItemId() == R.id.addBtn) {
            doAddNewLeg();
            return true;
          }
          return false;
        }
      });
    }


    // The base menu setup runs in every mode, after this class's own items.
    super.initMenu(menu);
  }

  @Override
  public void onMessageOk(Response response) {
    super.onMessageOk(response);
    switch (response.getResponseType()) {
      case QUOTE_UPDATE:
        // The adapter needs the parent security before it can match the quote to a leg.
        legAdapter.setQuoteParentSecurity(quoteSelectedSecurity);
        Quote quote = (Quote) response.getResult();
        boolean update = legAdapter.updateQuote(
            quote);
        // updateMarketInfo runs only when the adapter reports that the quote changed a leg. The
        // order settings are redone only when the precision also changed.
        update = update && updateMarketInfo(false);
        if (update)
          setupTradeDependencies(initTrade);
        break;
      case GET_OPTIONS:
        GetOptionsOperation getOptionsOperation = (GetOptionsOperation) response.getMessage().getData();
        // Option lists are stored by expiration. Only the rows with that expiration are redrawn,
        // so other rows keep their state.
        legAdapter.getOptionMap().put(getOptionsOperation.getExpiration(), (List) response.getResult());
        for (int i = 0; i < legAdapter.getDataList().size(); i++) {
          AdvancedLeg l = legAdapter.getDataList().get(i);
          if (getOptionsOperation.getExpiration().equals(l.getExpiration())) {
            legAdapter.notifyDataItemChanged(i);
          }
        }
        break;
      case GET_EXPIRATIONS:
        // A new expiration list can affect any row, so the whole list is redrawn.
        legAdapter.setExpirationsList((List) response.getResult());
        legAdapter.notifyDataSetChanged();
        break;
    }
  }

  @Override
  protected void onRequestDataAsync() {
    super.onRequestDataAsync();
    requestDataForTrade(initTrade);
  }

  private void requestDataForTrade(final Trade trade) {
    // Expirations can only be requested once a trade with a parent security exists.
    if (trade != null) {
      DataManager.getInstance().getmExpirationData().requestExpirationDatesFor(trade.getParentSecurity());
    }
  }

  @Override
  protected void onSubscribeToQuotesAsync() {
    super.onSubscribeToQuotesAsync();
    subscribeLegsToQuotes();
  }

  private void subscribeLegsToQuotes() {
    DataManager.getInstance().getmOptionData().subscribeLegsToQuotes(legAdapter.getDataList());
  }

  @Override
  protected void onUnsubscribeFromQuotesAsync() {
    super.onUnsubscribeFromQuotesAsync();
    DataManager.getInstance().getmOptionData().unsubscribeLegsFromQuotes();
  }

  /**
   * Recomputes the net per-spread price of all legs, shows it as debit or credit and shows the
   * recognized strategy. Returns true only when the largest quote precision changed since the last
   * run. Stops early and returns false after asking for the first missing quote it finds on a leg
   * that has a security.
   */
  private boolean updateMarketInfo(boolean updatePriceFields) {
    if (!isAdded())
      return false;
    // greatest common divisor of the leg quantities
    BigInteger minQuantity = BigInteger.valueOf(1L);
    // Quantities are reduced by their common divisor only when the legs are all options or all
    // stock. A mix of the two keeps a divisor of 1.
    if (legAdapter.getDataList().size() > 0 && (!legAdapter.hasOption() || !legAdapter.hasStock())) {
      minQuantity = BigInteger.valueOf(legAdapter.getDataItem(0).getQuantity().longValue());
      for (int i = 1; i < legAdapter.getDataList().size(); i++) {
        minQuantity = BigInteger.valueOf(legAdapter.getDataItem(i).getQuantity().longValue()).gcd(minQuantity);
      }
    }
    // A single leg is divided by its own quantity, so its price is shown per unit.
    if (legAdapter.getDataList().size() == 1) {
      minQuantity = BigInteger.valueOf(legAdapter.getDataItem(0).getQuantity().longValue());
    }

    Double price = 0d;
    int maxPrecision = 0;
    for (int i = 0; i < legAdapter.getDataList().size(); i++) {
      AdvancedLeg leg = legAdapter.getDataItem(i);
      // A leg with no quote and no security is not stopped on; it is still counted below if it has
      // a quantity and side.
      if (leg.getQuote() == null) {
        if (leg.getSecurity() != null) {
          DataManager.getInstance().getmQuoteData().requestQuoteFor(leg.getSecurity());
          precision = 0;
          return false;
        }
      } else if (leg.getQuote().getPrecision() > maxPrecision) {
        maxPrecision = leg.getQuote().getPrecision();
      }

      // Legs without a quantity or side are left out of the price but still count toward
      // precision.
      if (leg.getQuantity() == null || leg.getSide() == null) {
        continue;
      }
      // With more than one leg, stock quantities are divided by 100. A single stock leg uses 1.
      int multiplier = leg.isOption() || legAdapter.getDataList().size() == 1 ? 1 : 100;
      // Sides in POSITIVE_SIDES add the leg price and all other sides subtract it. Example: option
      // legs buying 2 at 1.50 and selling 4 at 0.50 have a divisor of 2, so the price is 2*1.50/2
      // - 4*0.50/2 = 0.50.
      Double legPrice = Side.POSITIVE_SIDES.contains(leg.getSide()) ? leg.getPrice() : -leg.getPrice();
      price += leg.getQuantity().doubleValue() / multiplier * legPrice / minQuantity.intValue();
    }

    boolean doUpdate = precision != maxPrecision;
    // Price fields are overwritten on explicit request or when the precision changed. Quote ticks
    // alone pass false so that prices the user typed stay as they are.
    if (updatePriceFields || doUpdate) {
      setFieldValue(vh.limitPriceField, Math.abs(price), null, maxPrecision);
      setFieldValue(vh.stopPriceField, Math.abs(price), null, maxPrecision);
      // Trailing and offset fields keep their values; only their precision is updated, according
      // to the selected amount type.
      setFieldValue(vh.trailingAmountField, null, null, getTrailingPrecision(vh.trailingStopAmountType.getCheckedRadioButtonId(), maxPrecision));
      setFieldValue(vh.limitOffsetField, null, null, getTrailingPrecision(vh.limitOffsetType.getCheckedRadioButtonId(), maxPrecision));
    }
    precision = maxPrecision;
    // A negative total is shown as a credit only when an option leg is present; everything else is
    // shown as a debit of the absolute value.
    vhp.marketInfo.setText(getString(price < 0 && legAdapter.hasOption() ? R.string.marketInfoCredit : R.string.marketInfoDebit,
        NumberFormatter.format(Math.abs(price), precision)));

    // The recognizer gets a copy of the leg list. A null result hides the strategy label.
    Integer recognizedStrategy = OptionStrategyRecognizer.recognizeStrategy(new ArrayList<>(legAdapter.getDataList()));
    if (recognizedStrategy != null) {
      vhp.strategyNameTextView.setText(recognizedStrategy);
    }
    vhp.strategyNameTextView.setVisibility(recognizedStrategy == null ? View.GONE : View.VISIBLE);
    return doUpdate;
  }


  @Override
  public void processData(final Op operation, final AdvancedLeg data) {
    switch (operation) {
      case LEG_REMOVED:
        // Clearing the quote makes updateMarketInfo ask for a fresh one instead of pricing with
        // stale data.
        data.setQuote(null);
        legAdapter.notifyDataSetChanged();
        updateMarketInfo(true);
        setupTradeDependencies(initTrade);
        break;
      case LEG_EDITED:
        data.setQuote(null);
        // Only the edited row is redrawn. Its index is looked up by the leg object itself.
        legAdapter.notifyDataItemChanged(legAdapter.getDataList().indexOf(data));
        updateMarketInfo(true);
        setupTradeDependencies(initTrade);
        break;
      case LEG_EDITED_EXPIRATION:
        // Only asks for the option chain. The reply reaches the GET_OPTIONS case in onMessageOk,
        // which redraws the matching rows.
        DataManager.getInstance().getmOptionData().requestOptions(initTrade.getParentSecurity(), data.getExpiration(), 0);
        break;
    }

  }

  private void updateMenu() {
    if (getActivity() instanceof BaseToolbarActivity)
      initMenu(((BaseToolbarActivity) getActivity()).getToolbar());
  }

  /**
   * Without a stock leg, the user picks stock or option. A stock leg is inserted at the top and
   * given the stock quantity setting; an option leg is appended. Once a stock leg exists, every
   * further leg is an option appended with 1.
   */
  private void doAddNewLeg() {
    if (!legAdapter.hasStock()) {
      alertDialog = AlertBuilder.createAlertWithoutMessage(getActivity(), R.string.selectLegMobile);
      alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.stockTypeMobile), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          AdvancedLeg advancedLeg = new AdvancedLeg(initTrade.getParentSecurity(), null);
          advancedLeg.setQuantity(userSettings.getStocks());
          legAdapter.addAndNotify(0, advancedLeg);
          processAdding(true);
        }
      });
      alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.optionMobile), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          AdvancedLeg advancedLeg = new AdvancedLeg(initTrade.getParentSecurity(), userSettings.getOptions());
          legAdapter.addAndNotify(advancedLeg);
          processAdding(false);
        }
      });
      alertDialog.show();
      // Content descriptions are set after show() because the dialog buttons are only available
      // once it is shown.
      alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(getString(R.string.stockTypeMobile));
      alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setContentDescription(getString(R.string.optionMobile));
    } else {
      AdvancedLeg advancedLeg = new AdvancedLeg(initTrade.getParentSecurity(), 1);
      legAdapter.addAndNotify(advancedLeg);
      processAdding(false);
    }
  }

  /**
   * Scrolls to where the leg was inserted, which is the top for stock and the end otherwise, then
   * redoes the prices and order settings.
   */
  private void processAdding(boolean atFirst) {
    legAdapter.processAdding();
    vhp.legList.smoothScrollToPosition(atFirst ? 0 : legAdapter.getDataList().size() - 1);
    updateMarketInfo(true);
    setupTradeDependencies(initTrade);
  }

  @Override
  protected boolean getData() {
    List<AdvancedLeg> legs = legAdapter.getDataList();
    // An empty ticket can never be sent.
    if (legAdapter.isEmpty())
      return false;
    if (!legAdapter.checkLegs()) {
      // Unfilled legs are flagged in their rows; the alert is for a leg given twice.
      boolean filled = true;
      for (AdvancedLeg leg : legs) {
        filled &= leg.isFilledLeg();
      }
      // No alert is shown if any leg is unfilled, but the order is still blocked.
      if (filled) {
        alertDialog = AlertBuilder.createSimpleAlert(getActivity(), R.string.alertTitle, R.string.duplicateLegError);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
      }
      return false;
    }
    // The base class checks the shared order fields and fills the trade; a failure there stops
    // before any leg is attached.
    if (!super.getData()) {
      return false;
    }

    boolean hasStock = legAdapter.hasStock();
    boolean isMultiLegsOrder = legs.size() > 1;

    if (modifyMode) {
      AdvancedLeg editedLeg = legs.get(0);
      // A multi-leg order is identified by its parent order id; a single leg is identified by its
      // own id.
      trade.setId(isMultiLegsOrder ? editedLeg.getParentOrderId() : editedLeg.getId());
    }
    // A single leg is attached to the trade itself. Multi-leg orders pass their legs only through
    // the legs argument.
    if (!isMultiLegsOrder) {
      trade.addLeg(legs.get(0));
    }

    alertDialog = AlertBuilder.createProgressDialog(getActivity(), getString(R.string.verifying));
    alertDialog.show();
    // The spread count from the picker is used only when a stock leg is present; otherwise 1 is
    // sent. Returning true means verification was started, not that it passed.
    DataManager.getInstance().sendVerifyTrade(trade, legs, modifyMode, hasStock ? vhp.numberPicker.getValue() : 1);
    return true;
  }

  @Override
  protected boolean isExtendedHoursEnabled(ExtendedHoursSettings extendedHours) {
    // legAdapter is null before initControls, so extended hours stay off until the adapter exists.
    if (legAdapter == null) {
      return false;
    }
    else if (legAdapter.hasStock() && legAdapter.hasOption()) {
      return allowExtHoursForSpread(extendedHours);
    }
    // Starts false for an empty list, so no legs means no extended hours. Otherwise every leg must
    // allow them.
    boolean reply = legAdapter.getDataList().size() > 0;
    for (AdvancedLeg leg : legAdapter.getDataList()) {
      reply = reply && allowExtHoursFor(leg, extendedHours);
    }
    return reply;
  }

  /**
   * A stock plus option mix is allowed only if the settings list the "Spread" security type.
   */
  private boolean allowExtHoursForSpread(ExtendedHoursSettings settings) {
    return settings.getSecurityTypes().contains("Spread");
  }

  @Override
  protected int getPricePrecision() {
    // Returns the precision kept by updateMarketInfo, which is 0 while any leg waits for a quote.
    return precision;
  }

  private void setupSpreadSelector(LegRecyclerAdapter adapter) {
    // The spread count matters only for multi-leg orders that include stock, which matches how
    // getData picks the count.
    final boolean showSelector = adapter.getDataList().size() > 1 && adapter.hasStock();
    vhp.spreadsNumberView.setVisibility(showSelector ? View.VISIBLE : View.GONE);
  }

  @Override
  protected boolean isTimeInForceEnabled(TimeInForceSettings extendedHours) {
    // Time in force is always enabled on this ticket, whatever the settings.
    return true;
  }

  @Override
  protected void showTutorial() {
    // Shows five tutorial steps in order, each starting when the previous one hides. The edit-leg
    // step points at the last visible leg row.
    try {
      TutorialManager.getInstance().showShowcase(getActivity(), TutorialManager.TutorialKey.ADD_LEG, new ViewTarget(R.id.addBtn, getActivity()),
          R.string.addLegTitle, R.string.addLegMessage, new TutorialManager.ShowcaseListenerAdapter() {
            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
              TutorialManager.getInstance().showShowcase(getActivity(), TutorialManager.TutorialKey.EDIT_LEG,
                  new ViewTarget(vhp.legList.getChildAt(vhp.legList.getChildCount() - 1), ShowcaseViewType.OVAL), R.string.editLegTitle, R.string.editLegMessage,
                  new TutorialManager.ShowcaseListenerAdapter() {
                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                      TutorialManager.getInstance().showShowcase(getActivity(), TutorialManager.TutorialKey.SHOW_OT_ORDER_TYPE,
                          new ViewTarget(R.id.orderTypeGroup, getActivity(), ShowcaseViewType.OVAL), R.string.orderTypeMobile, R.string.selectOrderTypeMessage,
                          new TutorialManager.ShowcaseListenerAdapter() {
                            @Override
                            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                              TutorialManager.getInstance().showShowcase(getActivity(), TutorialManager.TutorialKey.SHOW_OT_DURATION,
                                  new ViewTarget(R.id.timeInForceGroup, getActivity(), ShowcaseViewType.OVAL), R.string.selectTIFTitle, R.string.selectTIFMessage,
                                  new TutorialManager.ShowcaseListenerAdapter() {
                                    @Override
                                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                                      TutorialManager.getInstance().showShowcase(getActivity(), TutorialManager.TutorialKey.SHOW_OT_EXCHANGE,
                                          new ViewTarget(R.id.exchangePicker, getActivity(), ShowcaseViewType.OVAL), R.string.exchangeFieldMobile, R.string.selectExchangeMessage);
                                    }
                                  });
                            }
                          });
                    }
                  });

            }
          });
    } catch (Exception e) {
    }
  }
}
