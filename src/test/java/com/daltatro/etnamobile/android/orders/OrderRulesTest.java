/*
 * Checks order rules with Robolectric, using the helpers of OrdersTest. One test drives the trade
 * ticket's verify popup and the settings screen, and its steps depend on each other in order: a
 * sell popup, a rejected buy, then both skip-verify settings are switched so that the next place
 * and cancel happen without a confirmation popup. The other test parses order JSON into Order
 * entities and checks their detail rows and whether actions are available. Each test's activities
 * are closed afterwards.
 */
package com.daltatro.etnamobile.android.orders;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.entities.Field;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.settings.SkipVerifyOrdersCancellationsSetting;
import com.daltatro.etnamobile.android.entities.settings.SkipVerifyOrdersSetting;
import com.daltatro.etnamobile.android.utils.JsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.daltatro.etnamobile.android.orders.OrdersTest.dialog;
import static com.daltatro.etnamobile.android.orders.OrdersTest.openTicket;
import static com.daltatro.etnamobile.android.orders.OrdersTest.press;
import static com.daltatro.etnamobile.android.orders.OrdersTest.root;
import static com.daltatro.etnamobile.android.orders.OrdersTest.serverOrders;
import static com.daltatro.etnamobile.android.orders.OrdersTest.submit;
import static com.daltatro.etnamobile.android.orders.OrdersTest.texts;
import static com.daltatro.etnamobile.android.orders.OrdersTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules stock orders rest on: verify popup values, the skip-verify setting, order detail fields and actions. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /**
     * Runs after each test, pass or fail, so the activities one test opened do not carry over into
     * the next.
     */
    @After
    public void closeActivities() {
        AppRun.closeActivities();
    }

    /** A sell shows proceeds net of commission; a rejected verification shows its error and no place button; the "do not verify" settings place and cancel at once. */
    @Test
    public void verifyPopupShowsProceedsAndErrorsAndSkipSettingsActAtOnce() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        QuoteDetailsActivity ticket = openTicket(main);
        // Limit type first, then sell, so the popup is computed from the side and the typed limit
        // rather than the prefilled buy values.
        root(ticket).findViewById(R.id.LimitButton).performClick();
        root(ticket).findViewById(R.id.sellOrderBtn).performClick();
        type(ticket, R.id.quantityField, "10");
        type(ticket, R.id.limitPriceField, "200");
        String popup = submit(ticket, "Place order");
        // 10 shares at a limit of 200 give 10 × 200 = $2,000.00 proceeds; for a sell the $4.95
        // commission is taken off, leaving $1,995.05 net.
        assertTrue(popup, popup.contains("[Estimated proceeds:][$2,000.00][Commission:][$4.95][Estimated net proceeds:][$1,995.05]"));
        // Dismisses without placing, so the same ticket stays open for the next order.
        press(DialogInterface.BUTTON_NEGATIVE);

        root(ticket).findViewById(R.id.buyOrderBtn).performClick();
        type(ticket, R.id.quantityField, "100000");
        type(ticket, R.id.limitPriceField, "190");
        // 100000 × 190 = 19,000,000, plus the 4.95 commission, is the 19000004.95 the error
        // reports; the wait is for the error text, since no place prompt comes.
        popup = submit(ticket, "Insufficient funds");
        assertTrue(popup, popup.contains("[Insufficient funds: 19000004.95 needed]"));
        // On a rejected verification the place button is GONE, so the negative button is the only
        // way out.
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Destroys the ticket before the settings change, so it cannot react to later replies.
        OrdersTest.close(ticket);

        AppRun.selectTab(main, "Account");
        main.findViewById(R.id.settings).performClick();
        Activity settings = AppRun.next(main, DetailsActivity.class, 5000);
        AppRun.idle(1500);
        ListView list = settings.findViewById(R.id.dataList);
        // Clicking toggles a checkbox, so both skip-verify settings end up on only if they started
        // off.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof SkipVerifyOrdersSetting || list.getItemAtPosition(i) instanceof SkipVerifyOrdersCancellationsSetting) {
                list.setSelection(i);
                AppRun.idle(300);
                // getChildAt counts only the laid-out children, hence the subtraction: row 12 with
                // row 9 at the top is child 3; setSelection above brings the row into view first.
                list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.settingCheckBoxValue).performClick();
            }
        }
        // Leaving the settings screen returns to main; the idle lets the changed settings apply
        // before a new ticket opens.
        settings.onBackPressed();
        AppRun.idle(1500);

        ticket = openTicket(main);
        // With verification skipped, the ticket's button shows the tradeMobile label.
        assertEquals(ticket.getString(R.string.tradeMobile), AppRun.text(root(ticket), R.id.tradeButton));
        int before = serverOrders().size();
        root(ticket).findViewById(R.id.LimitButton).performClick();
        type(ticket, R.id.quantityField, "1");
        type(ticket, R.id.limitPriceField, "150");
        // No verify popup comes first: one press sends the order, and the first dialog is already
        // the placed message.
        submit(ticket, "[The order was placed.]");
        assertEquals(before + 1, serverOrders().size());
        press(DialogInterface.BUTTON_POSITIVE);
        OrdersTest.close(ticket);

        // The server lists orders newest last, so this is the order just placed.
        long id = OrdersTest.lastOrderId();
        QuoteDetailsActivity details = OrdersTest.openDetails(main, id);
        OrdersTest.menu(details, R.id.cancelOrderBtn);
        // With cancellation verification skipped, the menu item sends at once; no confirm press
        // comes before the result dialog.
        assertTrue(AppRun.waitFor(() -> OrdersTest.dialogTexts().contains("[The order was sent for cancellation.]"), 5000));
        assertEquals("Canceled", OrdersTest.serverOrder(id).get("Status").getAsString());
    }

    /**
     * Parses the JSON as the app does, converts its dates with processDates, and keys each detail
     * field by its displayed label in row order; if two fields share a label, the later one wins.
     */
    static Map<String, Field> fields(String json) {
        Order order = JsonUtils.readObject(json, Order.class);
        order.processDates();
        Map<String, Field> fields = new LinkedHashMap<>();
        for (Field f : order.getDetailsFields(null, RuntimeEnvironment.getApplication())) {
            fields.put(RuntimeEnvironment.getApplication().getString(f.getFieldNameId()), f);
        }
        return fields;
    }

    /** Detail rows follow the order type, duration and status; only active top-level orders can be acted on. */
    @Test
    public void orderDetailRowsAndActionsFollowTypeDurationAndStatus() throws Exception {
        // The app starts as in every run and gets its settings; a start cut short stalls the next test's sign-in.
        AppRun.loginScreen();
        AppRun.idle(2000);
        // A sell stop-limit order, good till date, rejected with a description; its dates use the
        // /Date(ms+offset)/ form and its expiry is a plain string.
        String rejected = "{Id:7,Symbol:'ACME',Side:'Sell',InitialType:'StopLimit',TimeInForce:'GoodTillDate',Quantity:5,"
                + "LeavesQuantity:0,ExecutedQuantity:0,Price:99.5,StopPrice:100,Status:'Rejected',ExecutionStatus:'Rejected',"
                + "Description:'Price too far',CreateDate:'/Date(1765000000000+0000)/',TransactionDate:'/Date(1765000060000+0000)/',"
                + "ExpireDate:'1770000000'}";
        Map<String, Field> fields = fields(rejected);
        // StopPrice fills the Stop price row and Price the Limit price row, each as dollars with
        // two decimals, so 99.5 shows as $99.50.
        assertEquals("$100.00", fields.get("Stop price").getValue().toString());
        assertEquals("$99.50", fields.get("Limit price").getValue().toString());
        assertTrue(fields.containsKey(RuntimeEnvironment.getApplication().getString(R.string.orderExpireFieldMobile)));
        // The rejected order's Status row carries a click listener; the new order's row checked
        // below has none.
        assertNotNull(fields.get("Status").getClickListener());
        assertTrue(fields.containsKey(RuntimeEnvironment.getApplication().getString(R.string.rejectedDateFieldMobile)));
        // Parses the JSON again because fields() does not return the Order; a rejected order
        // offers no actions.
        assertFalse(JsonUtils.readObject(rejected, Order.class).isActionAvailable());

        // A market day order that is still open: no stop, limit or expiry rows.
        Map<String, Field> open = fields("{Id:8,Symbol:'ACME',Side:'Buy',InitialType:'Market',TimeInForce:'Day',Quantity:5,"
                + "LeavesQuantity:5,ExecutedQuantity:0,Price:0,Status:'New',ExecutionStatus:'New'}");
        assertNull(open.get("Stop price"));
        assertNull(open.get("Limit price"));
        assertNull(open.get("Status").getClickListener());
        assertFalse(open.containsKey(RuntimeEnvironment.getApplication().getString(R.string.orderExpireFieldMobile)));
        // Id, Price and Status are enough here: New allows actions and PendingCancel does not, and
        // a child with a ParentId does not, even when New.
        assertTrue(JsonUtils.readObject("{Id:8,Price:0,Status:'New'}", Order.class).isActionAvailable());
        assertFalse(JsonUtils.readObject("{Id:8,Price:0,Status:'PendingCancel'}", Order.class).isActionAvailable());
        assertFalse(JsonUtils.readObject("{Id:801,ParentId:8,Price:0,Status:'New'}", Order.class).isActionAvailable());
    }
}
