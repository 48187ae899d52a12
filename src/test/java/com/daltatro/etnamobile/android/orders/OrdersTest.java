/*
 * Drives the app's stock-order flows end to end under Robolectric: placing from the ticket, the
 * orders list with its filters and paging, order details, cancelling, and the replace, similar and
 * opposite tickets. The static helpers are shared with OrderRulesTest and come in three groups.
 * View helpers find, type into and read views and dialogs. Server helpers read the orders that
 * AppRun's server holds for the trader. Flow helpers such as openTicket, placeOrder and
 * openDetails chain the others with waits. Every flow needs a signed-in session first, because
 * placeOrder reads the session ticket and watchlist from DataManager and openDetails needs the
 * orders tab.
 */
package com.daltatro.etnamobile.android.orders;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.LoginActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.activity.SecurityDetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.adapters.OrdersLayoutAdapter;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.AdvancedTrade;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.ExecutionTarget;
import com.daltatro.etnamobile.android.entities.enums.OrderStatus;
import com.daltatro.etnamobile.android.entities.enums.OrderTrailingType;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;
import com.daltatro.etnamobile.android.entities.operations.TradeData;
import com.daltatro.etnamobile.android.fragment.orders.OrdersFragment;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stock orders against the stand-in server: place (T1), the orders list (T4), details (T5), cancel (T6), replace (T7). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @After
    public void closeActivities() {
        AppRun.closeActivities();
    }

    /** Taps the first watchlist tile (ACME) and the trade button of its security details. */
    static QuoteDetailsActivity openTicket(TabsSwipeActivity main) {
        AppRun.selectTab(main, "Quotes");
        RecyclerView tiles = main.findViewById(R.id.dataList);
        // The tiles load asynchronously, and clicking before the first one exists would fail, so
        // this waits up to 10 seconds.
        assertTrue(AppRun.waitFor(() -> tiles.getChildCount() > 0, 10000));
        tiles.getChildAt(0).performClick();
        SecurityDetailsActivity details = AppRun.next(main, SecurityDetailsActivity.class, 5000);
        // Lets the security details finish loading before the trade button is pressed.
        AppRun.idle(1000);
        details.findViewById(R.id.StockInfoTradeButton).performClick();
        return ticket(details);
    }

    /** The ticket the activity started, once its quote has filled the prices. */
    static QuoteDetailsActivity ticket(Activity from) {
        QuoteDetailsActivity ticket = AppRun.next(from, QuoteDetailsActivity.class, 3000);
        // The ask field stays empty until the quote arrives; callers read and compare prices, so
        // waiting here keeps them from seeing blanks.
        assertTrue(AppRun.waitFor(() -> !AppRun.text(root(ticket), R.id.askValue).isEmpty(), 5000));
        AppRun.idle(1500);
        return ticket;
    }

    /** Destroys a screen the app or the user closed, as the system does; until then it still takes replies. */
    static void close(Activity activity) {
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(activity), "controller")).pause().stop().destroy();
    }

    /**
     * The decor view is the window's top view, so searches from it also reach views outside the
     * content area, such as the toolbar.
     */
    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The visible texts of a view tree, each in brackets. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // isShown is false when the view or any ancestor is hidden, so hidden rows and buttons
        // drop out; assertions such as [Buy][10 shares] depend on this depth-first order.
        if (v instanceof TextView && v.isShown()) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        // The type check is part of the loop condition, so leaves skip the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * The most recent dialog Robolectric saw shown, cast to the support AlertDialog; a dialog of
     * any other class fails the cast.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    /**
     * Clicks the button by its DialogInterface constant, then idles 1.5 seconds so the server call
     * or the next dialog it triggers can run.
     */
    static void press(int which) {
        dialog().getButton(which).performClick();
        AppRun.idle(1500);
    }

    /** Presses the ticket's button and waits for the popup that follows the server's answer. */
    static String submit(Activity ticket, String expected) {
        root(ticket).findViewById(R.id.tradeButton).performClick();
        // Waits for the expected text rather than for any dialog, because an earlier dialog can
        // still be the latest one.
        assertTrue(AppRun.waitFor(() -> dialogTexts().contains(expected), 5000));
        return dialogTexts();
    }

    /**
     * Sets the text directly, with no keystrokes; text-change listeners on the field still run.
     */
    static void type(Activity ticket, int id, String value) {
        ((TextView) root(ticket).findViewById(id)).setText(value);
    }

    /**
     * Invokes the toolbar item as a tap would; the assertion fails when the item is not offered,
     * for example cancel on an order that is no longer active.
     */
    static void menu(Activity activity, int id) {
        MenuItemImpl item = (MenuItemImpl) ((BaseToolbarActivity) activity).getToolbar().getMenu().findItem(id);
        assertNotNull(item);
        item.invoke();
        AppRun.idle(1000);
    }

    static OrdersFragment ordersFragment(TabsSwipeActivity main) {
        // Searches main's attached fragments; if the orders tab was never created, the
        // AssertionError ends the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrdersFragment) {
                return (OrdersFragment) f;
            }
        }
        throw new AssertionError("no orders tab");
    }

    /** The orders the list shows now, legs and delimiters left out. */
    static List<Order> rows(TabsSwipeActivity main) {
        RecyclerView list = ordersFragment(main).getView().findViewById(R.id.dataList);
        List<Order> orders = new ArrayList<>();
        for (Order o : ((OrdersLayoutAdapter) list.getAdapter()).getDataList()) {
            // A null entry is a delimiter and hasParent marks a leg.
            if (o != null && !o.hasParent()) {
                orders.add(o);
            }
        }
        return orders;
    }

    /**
     * Searches rows(), so a leg never counts even when its id matches.
     */
    static boolean showsOrder(TabsSwipeActivity main, long id) {
        for (Order o : rows(main)) {
            if (o.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /** Checks a status filter of the orders tab and waits for its list. */
    static void filter(TabsSwipeActivity main, int buttonId) {
        ((RadioButton) ordersFragment(main).getView().findViewById(buttonId)).setChecked(true);
        AppRun.idle(1500);
    }

    /** The orders the server holds for the trader, newest last. */
    static List<JsonObject> serverOrders() throws Exception {
        // The list is rebuilt on each call, so callers that poll it see orders added since the
        // last call.
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : AppRun.server().held("trader").getAsJsonArray("Orders")) {
            orders.add(e.getAsJsonObject());
        }
        return orders;
    }

    static JsonObject serverOrder(long id) throws Exception {
        for (JsonObject o : serverOrders()) {
            // Throws rather than returning null, so a missing id fails with the id in the message.
            if (o.get("Id").getAsLong() == id) {
                return o;
            }
        }
        throw new AssertionError("no order " + id);
    }

    static long lastOrderId() throws Exception {
        List<JsonObject> orders = serverOrders();
        // Relies on the server keeping orders newest last; with no orders, get throws.
        return orders.get(orders.size() - 1).get("Id").getAsLong();
    }

    /** Sends a limit order (at the market when the limit is 0) as a confirmed ticket does: buy 1 of the first symbol, sell 1 of each other. */
    static long placeOrder(double limit, String... symbols) throws Exception {
        Trade trade = new Trade();
        // A limit of 0 gives a market order, and the price is still set to 0.
        trade.setOrderType(limit > 0 ? OrderType.Limit : OrderType.Market);
        trade.setPrice(limit);
        trade.setTimeInForce(TimeInForce.Day);
        trade.setAllOrNone(false);
        trade.setTrailingStopAmountType(OrderTrailingType.ABSOLUTE_ORDER_TRAILING);
        trade.setTrailingLimitAmountType(OrderTrailingType.ABSOLUTE_ORDER_TRAILING);
        List<AdvancedLeg> legs = new ArrayList<>();
        for (String symbol : symbols) {
            // Looks each symbol up by value in the watchlist index; an unknown symbol adds no leg,
            // and if no symbol is found, legs.get(0) below throws.
            for (int i = 0; i < DataManager.getInstance().getmWatchlistData().getSecurityIndex().size(); i++) {
                Security s = DataManager.getInstance().getmWatchlistData().getSecurityIndex().valueAt(i);
                if (symbol.equals(s.getSymbol())) {
                    // The first leg found buys and each later one sells, one share each: ACME,
                    // GLBX gives buy ACME, sell GLBX.
                    legs.add(new AdvancedLeg(s, legs.isEmpty() ? Side.Buy : Side.Sell));
                    legs.get(legs.size() - 1).setQuantity(1);
                }
            }
        }
        String ticket = DataManager.getInstance().getmSessionData().getTicket();
        int account = DataManager.getInstance().getmSessionData().getActiveAccount().getId();
        // The trade always carries the first leg, even in a multi-leg order.
        trade.addLeg(legs.get(0));
        // Counted before sending, so the wait below can tell that a new order arrived.
        int count = serverOrders().size();
        // One leg sends the plain trade; with more legs, all of them are passed along with the
        // trailing 1.
        DataManager.getInstance().placeOrder(legs.size() == 1 ? new TradeData(ticket, ExecutionTarget.NEW, account, new AdvancedTrade(trade))
                : new TradeData(ticket, ExecutionTarget.NEW, account, new AdvancedTrade(trade), legs, 1));
        // An exception while polling counts as not yet, so a failed read retries until the
        // 5-second limit.
        assertTrue(AppRun.waitFor(() -> {
            try {
                return serverOrders().size() > count;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // Lets the app handle the reply before the id is returned.
        AppRun.idle(1000);
        return lastOrderId();
    }

    /** Opens an order's details from its row in the orders tab. */
    static QuoteDetailsActivity openDetails(TabsSwipeActivity main, long id) {
        AppRun.selectTab(main, "Orders");
        assertTrue(AppRun.waitFor(() -> showsOrder(main, id), 5000));
        RecyclerView list = ordersFragment(main).getView().findViewById(R.id.dataList);
        // The position is the order's index in the adapter's full list, delimiters and legs
        // included, not its index in rows(); the order is present because the wait above passed.
        int position = ((OrdersLayoutAdapter) list.getAdapter()).getDataList().indexOf(rows(main).stream().filter(o -> o.getId() == id).findFirst().get());
        // A view holder exists only for laid-out rows, and findViewHolderForAdapterPosition
        // returns null otherwise, so the list scrolls first.
        list.scrollToPosition(position);
        AppRun.idle(300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        QuoteDetailsActivity details = AppRun.next(main, QuoteDetailsActivity.class, 3000);
        RecyclerView fields = root(details).findViewById(R.id.dataList);
        // The detail fields arrive asynchronously; this waits until the adapter has any.
        assertTrue(AppRun.waitFor(() -> fields.getAdapter().getItemCount() > 0, 5000));
        AppRun.idle(500);
        return details;
    }

    /** The ticket from the security details, prefilled from the quote and position, verified, confirmed and placed; the order streams into the list. */
    @Test
    public void ticketVerifiesAndPlacesOrderThatStreamsIntoTheList() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        QuoteDetailsActivity ticket = openTicket(main);
        View root = root(ticket);
        // The ticket opens as a buy of 100 by default.
        assertTrue(((RadioButton) root.findViewById(R.id.buyOrderBtn)).isChecked());
        assertEquals("100", AppRun.text(root, R.id.quantityField));
        root.findViewById(R.id.LimitButton).performClick();
        double ask = Double.parseDouble(AppRun.text(root, R.id.askValue));
        // The prefilled limit lies within 1.0 of the ask.
        assertEquals(ask, Double.parseDouble(AppRun.text(root, R.id.limitPriceField)), 1.0);
        root.findViewById(R.id.sellOrderBtn).performClick();
        // Switching to sell sets the quantity to the held position, which the position field shows
        // with a leading plus.
        assertEquals(AppRun.text(root, R.id.positionQty), "+" + AppRun.text(root, R.id.quantityField));
        assertTrue(Double.parseDouble(AppRun.text(root, R.id.limitPriceField)) < ask);
        root.findViewById(R.id.buyOrderBtn).performClick();
        type(ticket, R.id.quantityField, "10");
        type(ticket, R.id.limitPriceField, "150");

        String popup = submit(ticket, "Place order");
        assertTrue(popup, popup.contains("[Buy][10 shares][ACME]"));
        assertTrue(popup, popup.contains("[Price:][Limit price $150.00]"));
        // 10 × 150 = $1,500.00; for a buy the $4.95 commission is added, giving $1,504.95.
        assertTrue(popup, popup.contains("[Estimated cost:][$1,500.00][Commission:][$4.95][Estimated net cost:][$1,504.95]"));
        assertTrue(popup, popup.contains("[The order is ready to be placed.]"));
        // 01/01/1970 is how a zero timestamp formats, so it must not appear anywhere.
        assertFalse(popup, popup.contains("01/01/1970"));
        int before = serverOrders().size();
        // The first positive press confirms and sends; the second, below, dismisses the placed
        // message, which finishes the ticket.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.waitFor(() -> dialogTexts().contains("[The order was placed.]"), 5000));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ticket.isFinishing());

        assertEquals(before + 1, serverOrders().size());
        long id = lastOrderId();
        assertEquals(150.0, serverOrder(id).get("Price").getAsDouble(), 0);
        AppRun.selectTab(main, "Orders");
        assertTrue(AppRun.waitFor(() -> showsOrder(main, id), 5000));
        assertFalse(texts(ordersFragment(main).getView()).contains("01/01/1970"));
    }

    /** The status tabs, live updates of a placed and a filled order, and paging after signing in again. */
    @Test
    public void ordersListTabsFollowLiveUpdatesAndPage() throws Exception {
        // With a page size of 2, the orders placed here exceed one page once the app signs in
        // again; the finally block puts 15 back even if the test fails.
        AppRun.server().setAppSetting("defaultOrdersPageSize", "2");
        try {
            TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
            AppRun.selectTab(main, "Orders");
            // Limits of 100 and 101 rest as New, while the limit-0 market order fills.
            long resting = placeOrder(100, "ACME");
            long filled = placeOrder(0, "ACME");
            long other = placeOrder(101, "ACME");
            assertTrue(AppRun.waitFor(() -> showsOrder(main, resting) && showsOrder(main, other), 5000));
            // The default filter shows active statuses only, so the filled order is missing.
            assertFalse(showsOrder(main, filled));
            for (Order o : rows(main)) {
                assertTrue(OrderStatus.ACTIVE_STATUSES.contains(o.getStatus()));
            }
            filter(main, R.id.FilledOrdersButton);
            assertTrue(showsOrder(main, filled));
            assertFalse(showsOrder(main, resting));
            filter(main, R.id.AllOrdersButton);
            assertTrue(showsOrder(main, filled) && showsOrder(main, resting));

            // Orders that were there before signing in come page by page.
            AppRun.selectTab(main, "Account");
            // Logs out through the toolbar action, then runs the main looper so the login screen
            // starts.
            main.getToolbar().getMenu().performIdentifierAction(R.id.LogoutButton, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            LoginActivity login = AppRun.next(main, LoginActivity.class, 5000);
            // Destroys the old main screen so it stops taking updates after the new sign-in.
            close(main);
            AppRun.typeCredentials(login, "trader", "trader1");
            TabsSwipeActivity again = AppRun.next(login, TabsSwipeActivity.class, 20000);
            AppRun.idle(1500);
            AppRun.selectTab(again, "Orders");
            // Counts every New order the server holds, not only those placed here; with pages of
            // 2, the list matches it only after further pages load.
            long active = serverOrders().stream().filter(o -> o.get("Status").getAsString().equals("New")).count();
            assertTrue(active >= 2);
            assertTrue(AppRun.waitFor(() -> rows(again).size() == active, 8000));
        } finally {
            AppRun.server().setAppSetting("defaultOrdersPageSize", "15");
        }
    }

    /** An order's details from its row: its fields, its quote and the actions an active order offers. */
    @Test
    public void orderDetailsShowFieldsQuoteAndActions() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        long id = placeOrder(120, "ACME");
        QuoteDetailsActivity details = openDetails(main, id);
        String shown = texts(root(details));
        assertTrue(shown, shown.contains("[ACME][Acme Corporation]"));
        // The rows appear in this order: side, quantity, type, limit price.
        assertTrue(shown, shown.contains("[Side][Buy][Quantity][1][Type][Limit][Limit price][$120.00]"));
        assertFalse(AppRun.text(root(details), R.id.askValue).isEmpty());
        // An active order offers all four actions.
        for (int item : new int[]{R.id.similarOrderBtn, R.id.oppositeOrderBtn, R.id.replaceOrderBtn, R.id.cancelOrderBtn}) {
            assertNotNull(details.getToolbar().getMenu().findItem(item));
        }
        close(details);

        // A limit of 1 with two symbols: one order that buys 1 ACME and sells 1 GLBX.
        long spread = placeOrder(1, "ACME", "GLBX");
        QuoteDetailsActivity spreadDetails = openDetails(main, spread);
        RecyclerView legs = root(spreadDetails).findViewById(R.id.legsList);
        // Each leg row shows its symbol, status, side and quantity; the leg list fills
        // asynchronously.
        assertTrue(texts(legs), AppRun.waitFor(() -> texts(legs).contains("[ACME][New][BUY][1]") && texts(legs).contains("[GLBX][New][SELL][1]"), 5000));
    }

    /** Cancel one order after its confirmation, then cancel all active orders with one final alert. */
    @Test
    public void cancelsOneOrderThenAllActiveOrders() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        long first = placeOrder(110, "ACME");
        long second = placeOrder(111, "ACME");
        long third = placeOrder(112, "ACME");
        QuoteDetailsActivity details = openDetails(main, first);
        menu(details, R.id.cancelOrderBtn);
        assertTrue(dialogTexts(), dialogTexts().contains("[Cancel order][Account: 1001][Buy][1 shares][ACME][Price: Limit price $110.00]"));
        // Confirms the cancel; the result dialog replaces the confirmation.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.waitFor(() -> dialogTexts().contains("[The order was sent for cancellation.]"), 5000));
        assertEquals("Canceled", serverOrder(first).get("Status").getAsString());
        // Once the order is canceled, the menu drops the cancel item, so findItem returns null.
        assertTrue(AppRun.waitFor(() -> details.getToolbar().getMenu().findItem(R.id.cancelOrderBtn) == null, 5000));

        AppRun.selectTab(main, "Orders");
        // The canceled order leaves the active list while the others stay.
        assertTrue(AppRun.waitFor(() -> !showsOrder(main, first) && showsOrder(main, third), 5000));
        // Cancel all lives on the main toolbar, not on an order's details.
        menu(main, R.id.cancelAllBtn);
        assertTrue(dialogTexts(), dialogTexts().contains("[Cancel all orders]"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.waitFor(() -> dialogTexts().contains("[" + main.getString(R.string.canceledAllOrdersMessageMobile) + "]"), 8000));
        assertEquals("Canceled", serverOrder(second).get("Status").getAsString());
        assertEquals("Canceled", serverOrder(third).get("Status").getAsString());
        // Every remaining active order was canceled, so the filtered list empties.
        assertTrue(AppRun.waitFor(() -> rows(main).isEmpty(), 5000));
    }

    /** Replace keeps the order's id and side with the new price; similar and opposite open new tickets with the same or the other side. */
    @Test
    public void replacesOrderAndOpensSimilarAndOppositeTickets() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        long id = placeOrder(130, "ACME");
        QuoteDetailsActivity details = openDetails(main, id);

        menu(details, R.id.replaceOrderBtn);
        QuoteDetailsActivity ticket = ticket(details);
        // Replace prefills the order's own limit, with two decimals.
        assertEquals("130.00", AppRun.text(root(ticket), R.id.limitPriceField));
        // The side cannot change on a replace.
        assertFalse(root(ticket).findViewById(R.id.sellOrderBtn).isEnabled());
        type(ticket, R.id.limitPriceField, "131");
        submit(ticket, "Place order");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.waitFor(() -> dialogTexts().contains("[The order was placed.]"), 5000));
        // The same id now holds 131, so the replace changed the order in place rather than adding
        // one.
        assertEquals(131.0, serverOrder(id).get("Price").getAsDouble(), 0);
        // The still-open details screen refreshes to the new price.
        assertTrue(AppRun.waitFor(() -> texts(root(details)).contains("[Limit price][$131.00]"), 5000));
        close(ticket);

        menu(details, R.id.similarOrderBtn);
        QuoteDetailsActivity similar = ticket(details);
        assertTrue(((RadioButton) root(similar).findViewById(R.id.buyOrderBtn)).isChecked());
        // Unlike replace, a similar ticket lets the side change.
        assertTrue(root(similar).findViewById(R.id.sellOrderBtn).isEnabled());
        close(similar);
        menu(details, R.id.oppositeOrderBtn);
        QuoteDetailsActivity opposite = ticket(details);
        assertTrue(((RadioButton) root(opposite).findViewById(R.id.sellOrderBtn)).isChecked());
        int before = serverOrders().size();
        submit(opposite, "Place order");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.waitFor(() -> dialogTexts().contains("[The order was placed.]"), 5000));
        assertEquals(before + 1, serverOrders().size());
        // The opposite of a buy is placed as a new sell order.
        assertEquals("Sell", serverOrder(lastOrderId()).get("Side").getAsString());
    }
}
