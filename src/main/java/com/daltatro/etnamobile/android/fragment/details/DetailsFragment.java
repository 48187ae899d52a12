/*
 * Shows the detail fields of one position or order, passed in serialized through the activity
 * intent, and offers toolbar actions on it: close a position, or cancel, replace, copy or reverse
 * an order. After the base class requests data, responses arrive in onMessageOk, which swaps in
 * the refreshed item, rebuilds the field list and legs list from the latest quote, and calls
 * initMenu again so the actions match the item's current state. Order edits open a ticket screen
 * with a Trade built from the order. Closing a sell-side position can skip confirmation and run
 * through a headless trade fragment.
 */
package com.daltatro.etnamobile.android.fragment.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.adapters.BaseViewHolderAdapter;
import com.daltatro.etnamobile.android.adapters.FieldViewHolderAdapter;
import com.daltatro.etnamobile.android.adapters.OrdersLayoutAdapter;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.BaseTradeInfo;
import com.daltatro.etnamobile.android.entities.Field;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.OrderTab;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.fragment.BaseDataFragment;
import com.daltatro.etnamobile.android.fragment.trade.BaseTradeFragment;
import com.daltatro.etnamobile.android.fragment.trade.OptionTicketFragmentEx;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.utils.Logger;
import com.flurry.android.FlurryAgent;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DetailsFragment
        extends BaseDataFragment
        implements DataProcessor<Order> {

    /**
     * The position or order on screen. It is read from the intent in onActivityCreated and
     * replaced whenever a POSITION_UPDATE or ORDER_UPDATE with the same id arrives. It stays null
     * if the intent had no "orderPositionDetails" extra, and then the menu and data requests do
     * nothing for it.
     */
    private BaseTradeInfo mBaseTradeInfo;

    private BaseViewHolderAdapter<FieldViewHolderAdapter.FieldViewHolder, Field> mDetailsAdapter;

    /**
     * Null until an ORDER_UPDATE brings an order with at least one leg. Each such update builds a
     * new adapter from that order's legs.
     */
    private OrdersLayoutAdapter legsAdapter;

    /**
     * Copy of the latest quote for the shown security, passed to getDetailsFields so
     * price-dependent fields can be computed. It is null before the first matching QUOTE_UPDATE.
     */
    private Quote quoteBaseTradeInfo;

    /**
     * Null until a USER_SETTINGS_UPDATE_INTERNAL response arrives. The skip-verify checks treat
     * null as "ask for confirmation".
     */
    protected UserSettings userSettings;

    /**
     * Sends toolbar clicks to the action for the shown item, checking its runtime type first so a
     * position never gets order actions. Only close-position and cancel-order return their own
     * result. Replace, similar and opposite always fall through to false, even after they run.
     */
    private class menuItemClickListener
            implements Toolbar.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.StockInfoTradeButton:
                    if (mBaseTradeInfo instanceof Position) {
                        return doClosePosition((Position) mBaseTradeInfo);
                    }
                    break;
                case R.id.cancelOrderBtn:
                    if (mBaseTradeInfo instanceof Order) {
                        return doCancelOrder((Order) mBaseTradeInfo);
                    }
                    break;
                case R.id.replaceOrderBtn:
                    if (mBaseTradeInfo instanceof Order) {
                        doReplaceOrder((Order) mBaseTradeInfo);
                    }
                    break;
                case R.id.similarOrderBtn:
                    if (mBaseTradeInfo instanceof Order) {
                        doSimilarOrder((Order) mBaseTradeInfo);
                    }
                    break;
                case R.id.oppositeOrderBtn:
                    if (mBaseTradeInfo instanceof Order) {
                        doOppositeOrder((Order) mBaseTradeInfo);
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Headless trade fragment that is alive only while a silent position close runs. It is set to
     * null again in its finish callback.
     */
    private TradeFragment silentTradeFragment;

    public DetailsFragment() {
        // Passes the seven response types that onMessageOk switches on to the base class.
        super(Arrays.asList(ResponseType.QUOTE_UPDATE, ResponseType.GET_POSITIONS, ResponseType.POSITION_UPDATE,
                ResponseType.ORDER_TAB_UPDATE_INTERNAL, ResponseType.ORDER_UPDATE, ResponseType.CANCEL_ORDER,
                ResponseType.USER_SETTINGS_UPDATE_INTERNAL));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_position_details_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // Without this extra, mBaseTradeInfo stays null and the screen shows an empty list with no
        // actions.
        if (intent.hasExtra("orderPositionDetails")) {
            mBaseTradeInfo =
                    (BaseTradeInfo) getActivity().getIntent().getSerializableExtra("orderPositionDetails");
            FlurryAgent.logEvent((mBaseTradeInfo instanceof Position) ?
                    "Position details screen was opened" : "Order details screen was opened");
            // An action requested by the opener (cancel, opposite or similar) runs once here,
            // before the field adapter exists. If settings have not arrived yet, cancel shows its
            // confirmation dialog. Other Op values are ignored.
            if (mBaseTradeInfo instanceof Order && intent.hasExtra("orderAction")) {
                Order order = (Order) mBaseTradeInfo;
                Op action = (Op) intent.getSerializableExtra("orderAction");
                switch (action) {
                    case ORDER_CANCEL:
                        doCancelOrder(order);
                        break;
                    case ORDER_OPPOSITE:
                        doOppositeOrder(order);
                        break;
                    case ORDER_SIMILAR:
                        doSimilarOrder(order);
                        break;
                }
                // Removing the extra keeps the action from running again when the activity is
                // recreated with the same intent.
                intent.removeExtra("orderAction");
            }
        }

        // Starts with an empty field list. Rows are filled only by updateAdapter calls from later
        // quote, position or order responses.
        mDetailsAdapter =
                new FieldViewHolderAdapter(getActivity(), new ArrayList<Field>(), R.layout.order_position_detailed_field_row, true);
        initRecyclerView(R.id.dataList, mDetailsAdapter);

        if (getActivity() instanceof BaseToolbarActivity) {
            initMenu(((BaseToolbarActivity) getActivity()).getToolbar());
        }
    }

    @Override
    public void initMenu(Toolbar toolbar) {
        // The menu is cleared first because initMenu runs again after every position or order
        // update, and inflating again would duplicate the items.
        toolbar.getMenu().clear();
        // SupportMenuInflater inflates into a given Menu, so the order items can go into the
        // overflow submenu instead of the toolbar root.
        MenuInflater inflater = new SupportMenuInflater(getContext());
        Menu baseMenu = toolbar.getMenu();
        if (mBaseTradeInfo != null) {
            toolbar.setOnMenuItemClickListener(new menuItemClickListener());
            if (mBaseTradeInfo instanceof Position) {
                Logger.printToLog("mBaseTradeInfo is Position");
                // The close item is shown only while the position allows actions. Otherwise the
                // toolbar is left empty.
                if (mBaseTradeInfo.isActionAvailable()) {
                    Logger.printToLog("Position isActionAvailable");
                    toolbar.inflateMenu(R.menu.close_position_menu_text);
                }
                else {
                    Logger.printToLog("Position not isActionAvailable");
                }
            }
            else if (mBaseTradeInfo instanceof Order) {
                Logger.printToLog("mBaseTradeInfo is Order");
                Menu openMenu = baseMenu;
                // Overflow menu type 1 puts the order actions into the custom overflow submenu
                if (DataManager.getInstance().getApplicationConfigurator().getOverflowMenuType() == 1) {
                    toolbar.inflateMenu(R.menu.overflow_custom_menu);
                    MenuItem item = baseMenu.findItem(R.id.openMenu);
                    openMenu = item.getSubMenu();
                }
                Order order = (Order) mBaseTradeInfo;
                // Similar and opposite are offered only for a top-level, single-part order. Child
                // orders and complex orders get neither.
                if (!order.hasParent() && !order.isComplex()) {
                    inflater.inflate(R.menu.similar_opposite_order_menu, openMenu);
                }
                // Replace needs a non-complex order, and cancel needs only that actions are
                // available. For a complex, actionable order, only cancel is added.
                if (mBaseTradeInfo.isActionAvailable()) {
                    Logger.printToLog("Order isActionAvailable");
                    if (!order.isComplex()) {
                        inflater.inflate(R.menu.replace_order_menu, openMenu);
                    }
                    inflater.inflate(R.menu.cancel_order_menu, openMenu);
                    // Shows the replace-order tutorial first and then, when it is hidden, the
                    // cancel-order one, so the two never overlap. Any exception from the tutorial
                    // is caught, so it cannot stop menu setup or the super call below.
                    try {
                    TutorialManager.getInstance()
                            .showShowcase(getActivity(), TutorialManager.TutorialKey.REPLACE_ORDER,
                                                   new ViewTarget(R.id.replaceOrderBtn, getActivity()),
                                                   R.string.replaceOrderTitle, R.string.replaceOrderMessage,
                                                   new TutorialManager.ShowcaseListenerAdapter() {
                                                       @Override
                                                       public void onShowcaseViewDidHide(
                                                               ShowcaseView showcaseView) {
                                                           TutorialManager.getInstance()
                                                                   .showShowcase(getActivity(),
                                                                                          TutorialManager.TutorialKey.CANCEL_ORDER,
                                                                                          new ViewTarget(
                                                                                                  R.id.cancelOrderBtn,
                                                                                                  getActivity()),
                                                                                          R.string.cancelOrderTitle,
                                                                                          R.string.cancelOrderMessage);
                                                       }
                                                   });

                    } catch (Exception e) {
                    }
                } else{
                    Logger.printToLog("Order not isActionAvailable");
                }
            } else {
                Logger.printToLog("mBaseTradeInfo is neither Position nor Order!");
            }
        } else {
            Logger.printToLog("mBaseTradeInfo is null!");
        }

        super.initMenu(toolbar);
    }

    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);
        switch (response.getResponseType()) {
            case QUOTE_UPDATE:
                Quote tempQuote = (Quote) response.getResult();
                // Only quotes for the shown security update the field list. Quotes for other
                // securities still reach the legs adapter below, because leg securities may differ
                // from the order's own.
                if (tempQuote.getSecurity().equals(mBaseTradeInfo.getSecurity())) {
                    int newPrecision = Quote.getPrecisionFor(tempQuote);
                    // Fields are rebuilt on every quote for a position. For an order, they are
                    // rebuilt only on the first quote, when the quote first carries fields, or
                    // when its price precision changes. For example, precision going from 2 to 4
                    // rebuilds the rows so prices get more decimals.
                    if ((mBaseTradeInfo instanceof Position) || quoteBaseTradeInfo == null ||
                            (!quoteBaseTradeInfo.hasFields() && tempQuote.hasFields()) ||
                            quoteBaseTradeInfo.getPrecision() != newPrecision) {
                        quoteBaseTradeInfo = new Quote(tempQuote);
                        updateAdapter(mDetailsAdapter, mBaseTradeInfo.getDetailsFields(quoteBaseTradeInfo, getActivity()));
                    }
                    // The stored copy is refreshed even when the rows are not rebuilt. Later
                    // position or order updates then compute fields from the newest prices.
                    quoteBaseTradeInfo = new Quote(tempQuote);
                }
                if (legsAdapter != null) {
                    legsAdapter.updateQuote(tempQuote);
                }
                break;
            case GET_POSITIONS:
                List<Position> positions = (List<Position>) response.getResult();
                // A non-empty positions list triggers a fetch of just this position by id. Its
                // answer arrives as POSITION_UPDATE below.
                if ((mBaseTradeInfo instanceof Position) && !positions.isEmpty()) {
                    DataManager.getInstance().getmPositionData().requestPositionById(mBaseTradeInfo.getId());
                }
                break;
            case POSITION_UPDATE:
                Position position = (Position) response.getResult();
                // The id check ignores updates for other positions that share the same response
                // stream.
                if (mBaseTradeInfo instanceof Position && mBaseTradeInfo.getId().equals(position.getId())) {
                    mBaseTradeInfo = position;
                    updateAdapter(mDetailsAdapter, mBaseTradeInfo.getDetailsFields(quoteBaseTradeInfo, getActivity()));
                    // The menu is rebuilt because the refreshed position may have gained or lost
                    // the close action.
                    if (getActivity() instanceof BaseToolbarActivity) {
                        initMenu(((BaseToolbarActivity) getActivity()).getToolbar());
                    }
                }
                break;
            case ORDER_TAB_UPDATE_INTERNAL:
                OrderTab ordersTab = (OrderTab) response.getResult();
                if (mBaseTradeInfo instanceof Order) {
                    // Like GET_POSITIONS: an order tab change re-requests this order by id, which
                    // comes back as ORDER_UPDATE.
                    if (!ordersTab.getOrders().isEmpty()) {
                        DataManager.getInstance().getmOrderData().requestOrderById(mBaseTradeInfo.getId());
                    }
                }
                break;
            case ORDER_UPDATE:
                Order order = (Order) response.getResult();
                if (mBaseTradeInfo instanceof Order && mBaseTradeInfo.getId().equals(order.getId())) {
                    mBaseTradeInfo = order;
                    updateAdapter(mDetailsAdapter, mBaseTradeInfo.getDetailsFields(quoteBaseTradeInfo, getActivity()));
                    // Orders without legs keep the previous legs adapter, if there was one.
                    if (!order.getLegs().isEmpty()) {
                        legsAdapter = new OrdersLayoutAdapter(getActivity(), order.getLegs(), this);
                        RecyclerView legsList = (RecyclerView) getView().findViewById(R.id.legsList);
                        legsList.setAdapter(legsAdapter);
                        legsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                                                                          false));
                        ((SimpleItemAnimator) legsList.getItemAnimator()).setSupportsChangeAnimations(false);
                        // Leg quotes can only be subscribed once the adapter holds the legs, so
                        // subscription happens here as well as in onSubscribeToQuotesAsync.
                        subscribeLegs();
                    }
                    if (getActivity() instanceof BaseToolbarActivity) {
                        initMenu(((BaseToolbarActivity) getActivity()).getToolbar());
                    }
                }
                break;
            case CANCEL_ORDER:
                Long orderId = (Long) response.getResult();
                if (mBaseTradeInfo instanceof Order &&
                        ((Order) mBaseTradeInfo).isAssignableId(orderId)) {
                    hideAlert();
                    alertDialog = AlertBuilder.createSimpleAlert(
                            getActivity(),
                            R.string.alertTitle,
                            R.string.successfulOrderCancel);
                                    alertDialog.show();
                    Button buttonOk = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    // Gives the OK button an accessible description.
                    buttonOk.setContentDescription(getString(R.string.okMobile));
                } else {
                    // A result of -1 only closes the pending progress dialog and shows no message.
                    // Ids that belong to other orders are ignored.
                    if (orderId == -1L) {
                        hideAlert();
                    }
                }
                break;
            case USER_SETTINGS_UPDATE_INTERNAL:
                userSettings = (UserSettings) response.getResult();
                break;
        }
    }

    /**
     * No-op. The legs adapter receives this fragment as its DataProcessor but triggers nothing
     * here.
     */
    @Override
    public void processData(Op op, Order data) {
    }

    @Override
    protected void onRequestDataAsync() {
        // Settings are requested every time, so the skip-verify flags used by close and cancel are
        // current. Each request below is answered through onMessageOk.
        DataManager.getInstance().getmSettingsData().requestUserSettings();
        if (mBaseTradeInfo != null) {
            if (mBaseTradeInfo instanceof Position) {
                DataManager.getInstance().getmPositionData().requestPositionById(mBaseTradeInfo.getId());
            }
            else if (mBaseTradeInfo instanceof Order) {
                DataManager.getInstance().getmOrderData().requestOrderById(mBaseTradeInfo.getId());
            }
            // Requests the quote for the item's security, which fills quoteBaseTradeInfo and the
            // field rows.
            DataManager.getInstance().getmQuoteData().requestQuoteFor(mBaseTradeInfo.getSecurity());
        }
    }

    @Override
    protected void onSubscribeToQuotesAsync() {
        if (mBaseTradeInfo != null) {
            DataManager.getInstance().getmQuoteData().subscribeToQuotes(mBaseTradeInfo.getSecurity());
        }
        // Does nothing until an order with legs has built legsAdapter.
        subscribeLegs();
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
        if (mBaseTradeInfo != null) {
            DataManager.getInstance().getmQuoteData().unsubscribeFromQuotes(mBaseTradeInfo.getSecurity());
        }
        if (legsAdapter != null) {
            unsubscribeLegs();
        }
    }

    private void subscribeLegs() {
        if (legsAdapter != null) {
            // Subscribes quotes for every leg in the adapter's current list, replacing the earlier
            // leg subscriptions.
            DataManager.getInstance().getmOrderData().reSubscribeToQuotes(legsAdapter.getDataList());
        }
    }

    private void unsubscribeLegs() {
        // Takes no arguments, so it cancels the order data's leg quote subscriptions as a whole,
        // not per leg.
        DataManager.getInstance().getmOrderData().unsubscribeFromQuotes();
    }

    private void cancelOrder(Order order) {
        // A cancel is sent only while the order allows actions. Otherwise nothing happens and no
        // dialog appears.
        if (order.isActionAvailable()) {
            // The progress dialog is stored in alertDialog so that hideAlert, called when the
            // CANCEL_ORDER response arrives, closes it.
            alertDialog = AlertBuilder.createProgressDialog(getActivity(),
                                                                   getString(R.string.cancellingOrder));
            alertDialog.show();
            DataManager.getInstance().sendCancelOrder(order);
        }
    }

    private void editOrderOrShowError(Order derivedOrder, boolean isSimilar, boolean isOpposite) {
        // A false result from editOrder, such as a null order, shows a "not supported" alert in
        // place of any open dialog.
        if (!editOrder(derivedOrder, isSimilar, isOpposite)) {
            hideAlert();
            alertDialog = AlertBuilder.createSimpleAlert(getContext(),
                                                                R.string.alertTitle,
                                                                R.string.notSupportedOperationAndroid);
            alertDialog.show();
        }
    }

    private boolean editOrder(Order order, boolean isSimilar, boolean isOpposite) {
        if (order != null) {
            // The Trade is built from the shown order. Its legs are then changed in place before
            // being passed on.
            Trade newTrade = new Trade((Order) mBaseTradeInfo);
            for (Leg leg : newTrade.getLegs()) {
                // A similar copy clears each leg id, and for advanced legs the parent order id is
                // set to -1, so the ticket creates a new order and does not replace the old one.
                if (isSimilar) {
                    leg.setId(null);
                    if (leg instanceof AdvancedLeg) {
                        ((AdvancedLeg) leg).setParentOrderId(-1L);
                    }
                }
                // An opposite order flips each leg's side. Because doOppositeOrder also passes
                // isSimilar=true, it clears leg ids as well.
                if (isOpposite) {
                    leg.setSide(Side.getOppositeSide(leg.getSide()));
                }
            }
            // Option trades and multi-leg trades open the option ticket. For replace (false,
            // false), similar mode is false and mode data is true. For similar (true, false) and
            // opposite (true, true), similar mode is true and mode data is false.
            if (newTrade.isOption() || newTrade.getLegs().size() > 1) {
                startActivity(
                        new Intent(getActivity(), QuoteDetailsActivity.class)
                                .putExtra("fragmentClassData", OptionTicketFragmentEx.class)
                                .putExtra("quoteDetailsVisible", false)
                                .putExtra("selectedSecurity", mBaseTradeInfo.getSecurity())
                                .putExtra("initTrade", newTrade)
                                .putExtra("OPTION_TICKET_SIMILAR_MODE", isSimilar || isOpposite)
                                .putExtra("optionTicket_Mode_Data", !isSimilar));

            }
            else if (newTrade.getLegs().size() < 2) {
                startActivity(
                        new Intent(getActivity(), QuoteDetailsActivity.class)
                                .putExtra("fragmentClassData", TradeFragment.class)
                                .putExtra("selectedSecurity", mBaseTradeInfo.getSecurity())
                                .putExtra("initTrade", newTrade));
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
        return true;
    }

    private boolean doClosePosition(Position position) {
        FlurryAgent.logEvent("User pressed close position button");
        // Builds a Trade from the position and looks only at its first leg's side, which is taken
        // as the side of the closing trade.
        Trade closingPosition = new Trade(position);
        Leg currentLeg = closingPosition.getLegs().get(0);
        // Only sell and buy-to-cover closings may skip the confirmation screen. Any other side
        // always opens the ticket.
        boolean isClosingPositionSell = currentLeg.getSide().equals(Side.Sell) ||
                currentLeg.getSide().equals(Side.BuyToCover);
        boolean skipVerifyClosingPosition = userSettings != null && userSettings.isSkipVerifyClosingPosition();
        if (isClosingPositionSell && skipVerifyClosingPosition) {
            // The same extras the other branch puts in a new intent are written onto the host
            // activity's own intent instead.
            getActivity().getIntent()
                    .putExtra("fragmentClassData", TradeFragment.class)
                    .putExtra("selectedSecurity", mBaseTradeInfo.getSecurity())
                    .putExtra("initTrade", closingPosition);
            // The fragment is added with a tag and no container, so it has no view on screen. Its
            // finish callback removes it from the fragment manager and clears the reference.
            silentTradeFragment = (TradeFragment) Fragment.instantiate(getActivity(), TradeFragment.class.getName());
            silentTradeFragment.setSilentTradeFinishedListener(new BaseTradeFragment.SilentTradeFinishedListener() {
                @Override
                public void onTradeFinished() {
                    FragmentTransaction transaction =  getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.remove(silentTradeFragment);
                    transaction.commit();
                    silentTradeFragment = null;
                }
            });
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(silentTradeFragment, "silentTradeFragment");
            transaction.commit();
        } else {
            // Opens the regular ticket, pre-filled with the closing trade, so the user can check
            // and confirm it.
            startActivity(
                    new Intent(getActivity(), QuoteDetailsActivity.class)
                            .putExtra("fragmentClassData", TradeFragment.class)
                            .putExtra("selectedSecurity", mBaseTradeInfo.getSecurity())
                            .putExtra("initTrade", closingPosition));
        }
        // Always true, so the toolbar counts the close click as handled.
        return true;
    }

    private boolean doCancelOrder(final Order order) {
        // With skip-verify set, the cancel is sent at once. Otherwise a popup asks for
        // confirmation, and its Yes button calls cancelOrder.
        boolean skipVerifyCancelOrder = userSettings != null && userSettings.isSkipVerifyCancelOrder();
        if (skipVerifyCancelOrder) {
            cancelOrder(order);
        } else {
            try {
                alertDialog = AlertBuilder.createCancelOrderPopupEx(
                        (BaseToolbarActivity) getActivity(), Arrays.asList(order));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yesMobile),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NotNull DialogInterface dialog, int which) {
                                cancelOrder(order);
                            }
                        });
                alertDialog.show();
                Button buttonYes = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Gives the Yes button the same accessible description as the OK button of other
                // alerts.
                buttonYes.setContentDescription(getString(R.string.okMobile));
            } catch (NullPointerException e) {
                Logger.printToLog(e);
                return false;
            }
        }
        return true;
    }

    private void doReplaceOrder(Order order) {
        FlurryAgent.logEvent("User pressed replace order button");
        // Replace passes false for both flags, so the leg ids are kept and the ticket edits the
        // existing order.
        editOrderOrShowError(order, false, false);
    }

    private void doSimilarOrder(Order order) {
        // Similar clears the leg ids but keeps each leg's side.
        editOrderOrShowError(order, true, false);
    }

    private void doOppositeOrder(Order order) {
        // Opposite clears the ids and flips each leg's side, producing a new order in the reverse
        // direction.
        editOrderOrShowError(order, true, true);
    }
}
