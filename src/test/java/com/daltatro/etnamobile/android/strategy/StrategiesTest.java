/*
 * Tests of the strategies tab and of a strategy's signals screen, run against the signed-in app,
 * plus one plain check of the signal P/L arithmetic. The signals helper signs in, opens the
 * Strategies tab, waits for the named row to show as Active and clicks it, then returns the
 * DetailsActivity that lists that strategy's signals. The row helper scans a list's laid-out rows
 * by their name label. message reads the latest dialog's text, and strategy reads a strategy's
 * status straight from the data the server holds for the user. Together they let a test check the
 * screen and the server side by side.
 */
package com.daltatro.etnamobile.android.strategy;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.SignalUpdateEntity;
import com.daltatro.etnamobile.android.entities.StrategySignal;
import com.daltatro.etnamobile.android.fragment.strategy.StrategiesFragment;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The strategies list, a strategy's signals and stopping a strategy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StrategiesTest {

    /**
     * Runs after every test and leaves the cleanup of the activities the test opened to AppRun.
     */
    @After
    public void close() {
        AppRun.closeActivities();
    }

    @Test
    public void signalsPagedWithLiveSignalsAndProfitLoss() throws Exception {
        DetailsActivity signals = signals("Momentum breakout");
        assertEquals("Momentum breakout", ((Toolbar) signals.findViewById(R.id.toolbar)).getTitle());
        View screen = signals.getWindow().getDecorView();
        RecyclerView list = signals.findViewById(R.id.dataList);
        // The first page must bring more than 15 signals, and the top one is still open, so its
        // price text ends with the "(Open)" suffix.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() > 15, 5000));
        assertTrue(AppRun.text(list.getChildAt(0), R.id.signalPrice).endsWith("(Open)"));
        // The total unrealized P/L arrives from the stream as a dollar amount, with a leading
        // parenthesis when negative, so either start counts as loaded.
        assertTrue("no P/L from the stream", AppRun.waitFor(() -> AppRun.text(screen, R.id.unrealizedPl).startsWith("$")
                || AppRun.text(screen, R.id.unrealizedPl).startsWith("($"), 6000));
        String unrealized = AppRun.text(list.getChildAt(0), R.id.signalUnrealizedPL);
        // The first row's own P/L is recomputed from quotes, so its text must move away from the
        // value first shown.
        assertTrue("no P/L from quotes", AppRun.waitFor(() -> !AppRun.text(list.getChildAt(0), R.id.signalUnrealizedPL).equals(unrealized), 5000));

        // The strategy id from the intent extra finds the same strategy in DataManager, whose
        // signals book reports whether more pages remain.
        long id = signals.getIntent().getLongExtra("STRATEGY_ID", -1);
        // Scrolling far past the end reaches the last row, which asks for the next page.
        list.scrollBy(0, 100000);
        assertTrue("next page not loaded", AppRun.waitFor(() ->
                !DataManager.getInstance().getStrategyById(id).getSignalsBook().isMoreSignalsAvailable(), 5000));
        int loaded = list.getAdapter().getItemCount();
        // Once no pages remain, the list must hold more than 21 rows, and a live signal arriving
        // later grows it further; that can take up to 60 s.
        assertTrue(loaded > 21);
        assertTrue("no live signal", AppRun.waitFor(() -> list.getAdapter().getItemCount() > loaded, 60000));
    }

    @Test
    public void stoppedStrategyLeavesTheList() throws Exception {
        DetailsActivity signals = signals("Mean reversion");
        // Stop first asks for confirmation, and the positive button confirms it.
        signals.findViewById(R.id.stopStrategyButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> message().equals("The strategy was stopped."), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(signals::isFinishing, 2000));
        // The server now holds the strategy as StatusStopped.
        assertEquals("StatusStopped", strategy("Mean reversion"));
        // The strategies list is taken from whichever main screen AppRun reports as current.
        ViewGroup list = AppRun.fragmentView(AppRun.current(TabsSwipeActivity.class), StrategiesFragment.class).findViewById(R.id.dataList);
        // The stopped strategy drops out of the list once its status arrives on the stream, while
        // the other strategy stays Active.
        assertTrue("status not streamed", AppRun.waitFor(() -> row(list, "Mean reversion") == null, 5000));
        assertEquals("Active", AppRun.text(row(list, "Momentum breakout"), R.id.strategyStatus));
    }

    /** A recreated main screen (account switch, theme) shows the known strategies without a spinner. */
    @Test
    public void knownStrategiesShownAfterRecreate() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        AppRun.selectTab(main, "Strategies");
        assertTrue(AppRun.waitFor(() -> row(AppRun.fragmentView(main, StrategiesFragment.class).findViewById(R.id.dataList), "Momentum breakout") != null, 5000));
        // recreate() replaces the main screen instance, so the fragment is looked up again on the
        // current instance rather than on main.
        main.recreate();
        AppRun.idle(1000);
        View strategies = AppRun.fragmentView(AppRun.current(TabsSwipeActivity.class), StrategiesFragment.class);
        // The list is built from data already held, so the progress bar is gone from the start.
        assertEquals(View.GONE, strategies.findViewById(R.id.progressBar).getVisibility());
        assertTrue(row(strategies.findViewById(R.id.dataList), "Momentum breakout") != null);
    }

    /** An open signal's P/L follows the last price; a streamed close ends it and brings the realized P/L. */
    @Test
    public void signalProfitLossFollowsQuotesUntilClosed() {
        // A short position: quantity -50, opened at 10.0.
        StrategySignal signal = JsonUtils.readObject("{\"Id\":9,\"Symbol\":\"ACME\",\"SecurityId\":1,\"Quantity\":-50,"
                + "\"Price\":10.0,\"Status\":\"Open\",\"Date\":\"/Date(1700000000000+0000)/\"}", StrategySignal.class);
        Quote quote = new Quote(signal.getSecurity());
        quote.setLast(12.5);
        // With the last price at 12.5 the unrealized P/L is (12.5 - 10.0) x -50 = -125.0, and
        // calculate returns true because the value changed.
        assertTrue(signal.calculate(quote));
        assertEquals(-125.0, signal.getUnRealizedProfitLoss(), 0);
        // The same quote again changes nothing, so calculate returns false.
        assertFalse(signal.calculate(quote));

        // A streamed update, with its id and P/L sent as strings, closes the signal with a
        // realized P/L of -100.5.
        signal.update(JsonUtils.readObject("{\"Id\":\"9\",\"Status\":\"Closed\",\"RealizedProfitLoss\":\"-100.5\"}", SignalUpdateEntity.class));
        // The close changes the result once more: the unrealized P/L becomes null, while the
        // opening price stays 10.0.
        assertTrue(signal.calculate(quote));
        assertNull(signal.getUnRealizedProfitLoss());
        assertEquals(-100.5, signal.getRealizedPLParsed(), 0);
        assertEquals(10.0, signal.getPrice(), 0);
    }

    private static DetailsActivity signals(String name) throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        AppRun.selectTab(main, "Strategies");
        ViewGroup list = AppRun.fragmentView(main, StrategiesFragment.class).findViewById(R.id.dataList);
        assertTrue(AppRun.waitFor(() -> row(list, name) != null, 5000));
        assertEquals("Active", AppRun.text(row(list, name), R.id.strategyStatus));
        row(list, name).performClick();
        return AppRun.next(main, DetailsActivity.class, 5000);
    }

    private static String message() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // A dialog without a message view yields an empty string, so callers comparing text inside
        // waitFor never get null.
        return message == null ? "" : message.getText().toString();
    }

    private static String strategy(String name) throws Exception {
        // Scans the Strategies array the server holds for the user and returns the
        // StrategyStatusType of the first entry whose SignalName matches, or null when none does.
        for (JsonElement e : AppRun.server().held("trader").getAsJsonArray("Strategies")) {
            if (e.getAsJsonObject().get("SignalName").getAsString().equals(name)) {
                return e.getAsJsonObject().get("StrategyStatusType").getAsString();
            }
        }
        return null;
    }


    /**
     * Only the children currently laid out are searched, and a child without a strategyName label
     * is skipped; null means no visible row carries the name.
     */
    private static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.strategyName);
            if (label != null && label.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
