/*
 * Drives the app under Robolectric through the option chain, the multi-leg option ticket and the
 * replace and reverse actions on an option order, and also checks strategy naming without any UI.
 * The static helpers form one path: chain signs in, opens ACME's details and its Options tab and
 * waits for priced rows, the test selects bid and ask cells in the first row, and ticket presses
 * Trade and waits until every leg of the new ticket shows an ask. lastOrder reads back what the
 * test server holds for trader, so a test can check what was actually sent. Tests run in name
 * order against state that persists between them.
 */
package com.daltatro.etnamobile.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.activity.SecurityDetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.OptionType;
import com.daltatro.etnamobile.android.entities.picker.PickerStrikeEntity;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.fragment.OptionChainFragment;
import com.daltatro.etnamobile.android.fragment.orders.OrdersFragment;
import com.daltatro.etnamobile.android.utils.OptionStrategyRecognizer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Options of ACME. Tests that do not sign in run last, since the app's state outlives a test. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "w360dp-h640dp")
public class OptionsTest {

    /**
     * Runs after every test, including failed ones, so that no window and no lowered leg limit
     * leaks into the next test.
     */
    @After
    public void tearDown() throws Exception {
        AppRun.closeActivities();
        // Undoes the limit of 2 that chainPicksLegsUpToTheMaximumAndOpensTheTicket sets, putting 4
        // back for the tests that follow.
        AppRun.server().setAppSetting("maxLegsCount", "4");
    }

    /** Signs in, opens ACME's security details from the watchlist and its Options tab; returns the chain. */
    static View chain(TabsSwipeActivity main) {
        AppRun.selectTab(main, "Quotes");
        RecyclerView tiles = main.findViewById(R.id.dataList);
        assertTrue(AppRun.waitFor(() -> tiles.getChildCount() > 0, 10000));
        // Every tile whose texts contain "[ACME]" is clicked. The activity that results is picked
        // up by AppRun.next below.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (PositionsTest.texts(tiles.getChildAt(i)).contains("[ACME]")) {
                tiles.getChildAt(i).performClick();
            }
        }
        SecurityDetailsActivity details = AppRun.next(main, SecurityDetailsActivity.class, 5000);
        // Gives the details screen time to build its tabs before one is selected.
        AppRun.idle(500);
        AppRun.selectTab(details, "Options");
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (f instanceof OptionChainFragment) {
                RecyclerView rows = f.getView().findViewById(R.id.dataList);
                // Waits until the first row's call ask shows a number instead of "-". Without
                // this, clicks could select cells before any quote has arrived.
                assertTrue(AppRun.waitFor(() -> rows.getChildCount() > 0
                        && !AppRun.text(rows.getChildAt(0).findViewById(R.id.callAsk), R.id.valueField).equals("-"), 10000));
                return f.getView();
            }
        }
        // Reached only when no OptionChainFragment is attached after the Options tab is selected.
        throw new AssertionError("no option chain");
    }

    /**
     * Returns the first child the chain's list has laid out, or null if there is none; chain has
     * already waited for at least one row.
     */
    static View firstRow(View chain) {
        return ((RecyclerView) chain.findViewById(R.id.dataList)).getChildAt(0);
    }

    /**
     * Two legs is what most callers select before trading.
     */
    static QuoteDetailsActivity ticket(View chain) {
        return ticket(chain, 2);
    }

    static QuoteDetailsActivity ticket(View chain, int count) {
        chain.findViewById(R.id.tradeButton).performClick();
        QuoteDetailsActivity ticket = AppRun.next((Activity) chain.getContext(), QuoteDetailsActivity.class, 5000);
        RecyclerView legs = ticket.findViewById(R.id.dataList);
        // Waits until the ticket shows exactly count legs and no "Ask: -", so assertions on prices
        // see streamed values.
        assertTrue(AppRun.waitFor(() -> legs.getChildCount() == count && !PositionsTest.texts(legs).contains("Ask: -"), 10000));
        return ticket;
    }

    @Test
    public void chainPicksLegsUpToTheMaximumAndOpensTheTicket() throws Exception {
        // The limit is lowered before signing in, so the chain below can pick at most two legs.
        AppRun.server().setAppSetting("maxLegsCount", "2");
        View chain = chain(AppRun.signIn("trader", "trader1"));
        assertEquals(6, ((Spinner) chain.findViewById(R.id.optionExpirationDate)).getCount());
        View row = firstRow(chain);
        // For example, "180.00" becomes "180", which is how the ticket names the strike in a leg.
        String strike = AppRun.text(row, R.id.strikeField).replace(".00", "");
        // Trading stays disabled until at least one cell is selected.
        assertFalse(chain.findViewById(R.id.tradeButton).isEnabled());

        // Picks call ask (1 leg), then put ask (2 legs). The call bid is then refused as a third
        // leg. Tapping the put ask again drops that leg (1), and the put bid takes its place (2).
        row.findViewById(R.id.callAsk).performClick();
        row.findViewById(R.id.putAsk).performClick();
        row.findViewById(R.id.callBid).performClick();
        assertFalse("beyond the maximum", row.findViewById(R.id.callBid).isSelected());
        row.findViewById(R.id.putAsk).performClick();
        row.findViewById(R.id.putBid).performClick();
        // What is left is buying the call at its ask and selling the put at its bid, both at one
        // strike.
        assertTrue(row.findViewById(R.id.callAsk).isSelected() && row.findViewById(R.id.putBid).isSelected());

        QuoteDetailsActivity ticket = ticket(chain);
        String legs = PositionsTest.texts(ticket.findViewById(R.id.dataList));
        assertTrue(legs, legs.matches("\\[Buy to open\\]\\[1\\]\\[ACME .* " + strike + " Call\\].*\\[Sell to open\\]\\[1\\]\\[ACME .* " + strike + " Put\\].*"));
        // Buying a call and selling a put at the same strike and expiration is named a long
        // synthetic future.
        assertEquals(ticket.getString(R.string.OptionStrategyLongSyntheticFuture), AppRun.text(ticket.findViewById(R.id.fragmentContainer), R.id.strategyInfo));
    }

    @Test
    public void optionTicketPricesTheLegsAndPlacesTheOrder() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        View chain = chain(main);
        // Keeps the ".00" suffix here because it is compared as a number below and trimmed only
        // for the regex.
        String strike = AppRun.text(firstRow(chain), R.id.strikeField);
        firstRow(chain).findViewById(R.id.callAsk).performClick();
        QuoteDetailsActivity ticket = ticket(chain, 1);
        // A second leg: the put of the same expiration and strike, picked on the ticket.
        ticket.findViewById(R.id.addBtn).performClick();
        // Dismisses the leg picker with its negative button, which leaves a second leg to fill in
        // by hand on the ticket.
        PositionsTest.press(ticket.getString(R.string.selectLegMobile), DialogInterface.BUTTON_NEGATIVE);
        RecyclerView legs = ticket.findViewById(R.id.dataList);
        View leg = legs.getChildAt(1);
        // Not filled in yet: nothing is sent, and no alert of a leg given twice.
        ticket.findViewById(R.id.tradeButton).performClick();
        AppRun.idle(300);
        assertFalse(PositionsTest.dialog().isShowing());
        leg.performClick();
        Spinner expirations = leg.findViewById(R.id.optionExpirationDate);
        Spinner strikes = leg.findViewById(R.id.optionStrikePicker);
        // The blank leg loads the same six expirations that the chain offered.
        assertTrue(AppRun.waitFor(() -> expirations.getCount() == 6, 5000));
        expirations.setSelection(0);
        // Strikes load only after an expiration is chosen, so the test waits for more than one
        // entry.
        assertTrue(AppRun.waitFor(() -> strikes.getCount() > 1, 5000));
        for (int i = 0; i < strikes.getCount(); i++) {
            // Compares numerically, so "180.00" matches a picker strike of 180.0.
            if (Double.parseDouble(strike) == ((PickerStrikeEntity) strikes.getItemAtPosition(i)).getStrike()) {
                strikes.setSelection(i);
            }
        }
        // Lets the spinner selections settle before the put and buy radio buttons are set.
        AppRun.idle(500);
        ((RadioButton) leg.findViewById(R.id.putBtn)).setChecked(true);
        ((RadioButton) leg.findViewById(R.id.buyOrderBtn)).setChecked(true);
        assertTrue(AppRun.waitFor(() -> !PositionsTest.texts(legs).contains("Ask: -"), 10000));
        String added = PositionsTest.texts(legs.getChildAt(1));
        // The added leg must read Buy to open, quantity 1, ACME, some expiration, the same strike
        // and Put, with a bid price shown.
        assertTrue(added, added.matches("\\[Buy to open\\]\\[1\\]\\[ACME\\]\\[[^]]+\\]\\[" + strike.replace(".00", "") + "\\]\\[Put\\]\\[Bid: [0-9.]+\\].*"));
        View form = ticket.findViewById(R.id.fragmentContainer);
        // A bought call and a bought put at one strike and expiration make a straddle.
        assertEquals(ticket.getString(R.string.OptionStrategyStraddle), AppRun.text(form, R.id.strategyInfo));
        // Two puts to one call: a strip, priced per unit as the call's ask and twice the put's.
        ((EditText) leg.findViewById(R.id.quantityField)).setText("2");
        // Recomputes the expected text from the displayed asks on each poll. For example, asks of
        // 1.20 and 0.85 give "Market price: 2.90 debit" (1.20 + 2 × 0.85).
        assertTrue(AppRun.waitFor(() -> {
            double call = Double.parseDouble(AppRun.text(legs.getChildAt(0), R.id.askField).replace("Ask: ", ""));
            double put = Double.parseDouble(AppRun.text(legs.getChildAt(1), R.id.askField).replace("Ask: ", ""));
            return AppRun.text(form, R.id.marketInfo).equals(String.format("Market price: %.2f debit", call + 2 * put));
        }, 10000));
        assertEquals(ticket.getString(R.string.OptionStrategyStrip), AppRun.text(form, R.id.strategyInfo));

        ticket.findViewById(R.id.tradeButton).performClick();
        // Confirms the order, then acknowledges the placement dialog, in that order.
        PositionsTest.press("Place order", DialogInterface.BUTTON_POSITIVE);
        PositionsTest.press("The order was placed.", DialogInterface.BUTTON_POSITIVE);
        // The ticket closes itself after a successful placement.
        assertTrue(ticket.isFinishing());
        // The market order fills: both options come in as positions beside ACME and GLBX.
        PositionsTest.table(main, 4);
    }

    /**
     * Takes the last entry of trader's held Orders array; this fails if the server holds no order.
     */
    static JsonObject lastOrder() throws Exception {
        JsonArray orders = AppRun.server().held("trader").getAsJsonArray("Orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /**
     * Triggers the toolbar item's action directly and then waits for the screen it opens.
     */
    static void menu(Activity activity, int id) {
        ((MenuItemImpl) ((BaseToolbarActivity) activity).getToolbar().getMenu().findItem(id)).invoke();
        AppRun.idle(1000);
    }

    @Test
    public void optionOrderIsReplacedAndReversedOnTheOptionTicket() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        View chain = chain(main);
        firstRow(chain).findViewById(R.id.callAsk).performClick();
        firstRow(chain).findViewById(R.id.putAsk).performClick();
        QuoteDetailsActivity ticket = ticket(chain);
        // Placed as a limit order at 0.10, so the order can then be found in the Orders tab and
        // replaced.
        ticket.findViewById(R.id.LimitButton).performClick();
        ((TextView) ticket.findViewById(R.id.limitPriceField)).setText("0.10");
        ticket.findViewById(R.id.tradeButton).performClick();
        PositionsTest.press("Place order", DialogInterface.BUTTON_POSITIVE);
        PositionsTest.press("The order was placed.", DialogInterface.BUTTON_POSITIVE);
        // Remembered so the test can check that replacing keeps the same order id.
        long id = lastOrder().get("Id").getAsLong();

        AppRun.selectTab(main, "Orders");
        RecyclerView orders = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrdersFragment) {
                orders = f.getView().findViewById(R.id.dataList);
            }
        }
        // Copied into a variable that is never reassigned, so the lambda below may use it.
        RecyclerView list = orders;
        assertTrue(AppRun.waitFor(() -> list.getChildCount() > 0, 10000));
        // Opens the newest order's details, from which replace and reverse are started.
        list.getChildAt(0).performClick();
        QuoteDetailsActivity details = AppRun.next(main, QuoteDetailsActivity.class, 5000);
        AppRun.idle(1500);

        menu(details, R.id.replaceOrderBtn);
        QuoteDetailsActivity replace = AppRun.next(details, QuoteDetailsActivity.class, 5000);
        AppRun.idle(2000);
        // On a replace the order type cannot be changed; only the limit price is edited.
        assertFalse(replace.findViewById(R.id.LimitButton).isEnabled());
        ((TextView) replace.findViewById(R.id.limitPriceField)).setText("0.20");
        replace.findViewById(R.id.tradeButton).performClick();
        PositionsTest.press("Place order", DialogInterface.BUTTON_POSITIVE);
        PositionsTest.press("The order was placed.", DialogInterface.BUTTON_POSITIVE);
        // The replace changed the existing order: the last held order keeps its id and now has the
        // new price.
        assertEquals(id, lastOrder().get("Id").getAsLong());
        assertEquals(0.2, lastOrder().get("Price").getAsDouble(), 1e-9);

        // The reverse action is started from the same details screen, which is still open behind
        // the replace ticket.
        menu(details, R.id.oppositeOrderBtn);
        QuoteDetailsActivity opposite = AppRun.next(details, QuoteDetailsActivity.class, 5000);
        AppRun.idle(2000);
        String legs = PositionsTest.texts(opposite.findViewById(R.id.dataList));
        // Reversing the two bought-to-open legs turns both into Sell to close.
        assertTrue(legs, legs.matches("\\[Sell to close\\].*Call\\].*\\[Sell to close\\].*Put\\].*"));
    }

    /**
     * A fixed security with id 1 shared by every leg built in the strategy test.
     */
    static final Security ACME = new Security(1L, "ACME");

    static AdvancedLeg option(Side side, int quantity, OptionType type, double strike) {
        AdvancedLeg leg = new AdvancedLeg(side, quantity, ACME, type, strike, null);
        // Every leg gets the same expiration, so legs differ only where a test sets one on
        // purpose.
        leg.setExpiration(new Expiration(1800000000L));
        return leg;
    }

    @Test
    public void strategiesAreNamedFromTheLegs() {
        // A stock leg of 100 shares, which counts as one unit against a single option contract.
        AdvancedLeg stock = new AdvancedLeg(ACME, Side.Buy);
        stock.setQuantity(100);
        // Selling the 190 call and buying the 180 call gives a bull call spread.
        assertEquals(R.string.OptionStrategyBullCallSpread, (int) OptionStrategyRecognizer.recognizeStrategy(Arrays.asList(
                option(Side.SellShort, 1, OptionType.Call, 190), option(Side.Buy, 1, OptionType.Call, 180))));
        // A call and a put at other strikes than the straddle's (the ticket test) give the strangle.
        assertEquals(R.string.OptionStrategyStrangle, (int) OptionStrategyRecognizer.recognizeStrategy(Arrays.asList(
                option(Side.Buy, 1, OptionType.Call, 190), option(Side.Buy, 1, OptionType.Put, 180))));
        // Ratios count in units of the smallest leg; a stock leg counts its shares per unit.
        assertEquals(R.string.OptionStrategyRatioCall, (int) OptionStrategyRecognizer.recognizeStrategy(Arrays.asList(
                option(Side.Buy, 2, OptionType.Call, 180), option(Side.SellShort, 4, OptionType.Call, 190))));
        // 100 shares with one short call gives a covered call.
        assertEquals(R.string.OptionStrategyCoveredCall, (int) OptionStrategyRecognizer.recognizeStrategy(Arrays.asList(
                stock, option(Side.SellShort, 1, OptionType.Call, 190))));
        // A single leg, legs of two expirations, or an unknown mix: no name.
        assertNull(OptionStrategyRecognizer.recognizeStrategy(Arrays.asList(option(Side.Buy, 1, OptionType.Call, 180))));
        AdvancedLeg later = option(Side.SellShort, 1, OptionType.Call, 190);
        // A later expiration on one leg makes the pair unnamed even though the strikes would
        // otherwise form a spread.
        later.setExpiration(new Expiration(1900000000L));
        assertNull(OptionStrategyRecognizer.recognizeStrategy(Arrays.asList(option(Side.Buy, 1, OptionType.Call, 180), later)));
        // Two bought calls in a ratio of 1 to 3 match no strategy.
        assertNull(OptionStrategyRecognizer.recognizeStrategy(Arrays.asList(
                option(Side.Buy, 1, OptionType.Call, 180), option(Side.Buy, 3, OptionType.Call, 190))));
    }
}
