/*
 * Drives the Positions tab under Robolectric and also checks the P/L arithmetic of Position
 * directly. table opens the tab and waits for a row count. rows and texts flatten what is on
 * screen into bracketed strings, number parses them back, and tapRow, tapHeader, dialog and press
 * act on the table and on dialogs. OptionsTest reuses these helpers. The tests share one server,
 * so positionsShowPLSortAndCloseThroughTheTicket leaves ACME at zero before
 * positionsSkippingVerifyCloseAtOnce runs.
 */
package com.daltatro.etnamobile.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.settings.ExtendedUserSettings;
import com.daltatro.etnamobile.android.fragment.position.PositionTableModel;
import com.daltatro.etnamobile.android.fragment.position.PositionsFragmentEx;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.views.tablefixheaders.TableFixHeaders;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Positions (trader holds 50 ACME at 170.00 and 200 GLBX at 61.50 in account 1001). The server lives as long as
 * the class: ACME is closed before GLBX, and tests that do not sign in run last, since the app's state outlives a
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PositionsTest {

    /**
     * Closes every activity after each test, so the next sign-in starts from an empty activity
     * stack.
     */
    @After
    public void tearDown() {
        AppRun.closeActivities();
    }

    /**
     * The trader starts with two positions, ACME and GLBX.
     */
    static TableFixHeaders table(TabsSwipeActivity main) {
        return table(main, 2);
    }

    static TableFixHeaders table(TabsSwipeActivity main, int rows) {
        AppRun.selectTab(main, "Positions");
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PositionsFragmentEx) {
                TableFixHeaders table = f.getView().findViewById(R.id.dataTable);
                // Waits on the adapter's row count, which excludes the header row.
                assertTrue(AppRun.waitFor(() -> table.getAdapter().getRowCount() == rows, 10000));
                // Lets the table lay out its cell views, since rows reads the children that are
                // actually attached.
                AppRun.idle(500);
                return table;
            }
        }
        throw new AssertionError("no positions");
    }

    /** The visible texts of the table, row by row: cells ordered by their place. */
    static List<String> rows(TableFixHeaders table) {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            cells.add(table.getChildAt(i));
        }
        // Sorts cells by top, then by left, so cells that share a top form one row read left to
        // right.
        cells.sort(Comparator.<View>comparingInt(View::getTop).thenComparingInt(View::getLeft));
        List<String> rows = new ArrayList<>();
        // Starts below any real top, so the first cell always opens a row. For example, cells
        // "[Symbol]" at (0,0), "[Open P/L]" at (0,120) and "[ACME]" at (48,0) give ["[Symbol][Open
        // P/L]", "[ACME]"]. Entry 0 is the header row.
        int top = Integer.MIN_VALUE;
        for (View cell : cells) {
            if (cell.getTop() != top) {
                rows.add("");
                top = cell.getTop();
            }
            rows.set(rows.size() - 1, rows.get(rows.size() - 1) + texts(cell));
        }
        return rows;
    }

    static String texts(View v) {
        // Only a visible TextView adds its text, but ViewGroups are searched whatever their own
        // visibility.
        String s = v instanceof TextView && v.getVisibility() == View.VISIBLE ? "[" + ((TextView) v).getText() + "]" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    static double number(String text) {
        // Strips currency signs, commas, plus signs, percent signs and brackets, so "[+$1,234.50]"
        // parses as 1234.5 and "-37.5%" as -37.5.
        return Double.parseDouble(text.replaceAll("[$,+%\\[\\]]", ""));
    }

    /** Taps a data row as a finger does. */
    static void tapRow(TableFixHeaders table, int row) {
        // The y position is the header height, plus row heights taken from data row 0, plus 5 to
        // land inside the row. For example, a 48 header, 40 rows and row 1 give 93. x = 40 falls
        // in the first column.
        float y = table.getAdapter().getHeight(-1) + row * table.getAdapter().getHeight(0) + 5;
        long t = SystemClock.uptimeMillis();
        // A down event followed by an up event 50 ms later reads as a tap rather than a long
        // press.
        table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, y, 0));
    }

    static void tapHeader(TableFixHeaders table, String title) {
        for (int i = 0; i < table.getChildCount(); i++) {
            // Matching on the bracketed prefix keeps "P/L %" from matching a header that only
            // contains it, such as "[Open P/L %]".
            if (texts(table.getChildAt(i)).startsWith("[" + title + "]")) {
                table.getChildAt(i).performClick();
                AppRun.idle(300);
                return;
            }
        }
        throw new AssertionError("no header " + title);
    }

    static AlertDialog dialog() {
        // Casts the latest shadow dialog, so this fails if the latest dialog is not an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the newest dialog once it is the one with the given text. */
    static void press(String text, int button) {
        // The newest dialog may still be the previous one, so the test waits until a showing
        // dialog contains the text before pressing.
        assertTrue(text, AppRun.waitFor(() -> dialog() != null && dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains(text), 10000));
        dialog().getButton(button).performClick();
        AppRun.idle(1000);
    }

    @Test
    public void columnsChosenInTheEditorAreSavedAndShown() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        TableFixHeaders table = table(main);
        // Row 0 is the header: Symbol, then Open P/L as the first scrolling column.
        assertTrue(rows(table).get(0), rows(table).get(0).startsWith("[Symbol][Open P/L]"));

        main.findViewById(R.id.editQuotesBtn).performClick();
        DetailsActivity editor = AppRun.next(main, DetailsActivity.class, 5000);
        AppRun.idle(500);
        View list = editor.findViewById(R.id.dataList);
        assertTrue(texts(list).startsWith("[Open P/L][Open P/L %][Day P/L]"));
        ((CheckBox) ((ViewGroup) list).getChildAt(0).findViewById(R.id.columnCheck)).performClick();
        editor.onBackPressed();
        // Robolectric does not deliver the editor's result on its own, so it is passed back to
        // main by hand.
        shadowOf(main).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppRun.idle(500);

        // With Open P/L gone, the header goes on with the next chosen columns.
        assertTrue(rows(table).get(0), rows(table).get(0).startsWith("[Symbol][P/L %][Day P/L]"));
        // Kept on the device: a new model starts from the saved columns.
        assertEquals(10, new PositionTableModel(main).getScrollingColumns().get(0).getId());
    }

    static Position priced(String position, String quote, ExchangeState state) {
        // Fixed figures: opened at 8 with cost basis 8000, 5 realized, 100 per contract, and a day
        // cost basis of 9000. Extra position fields are appended at the end.
        Position p = JsonUtils.readObject("{SecurityId:1,AverageOpenPrice:8,CostBasis:8000,RealizedProfitLoss:5,ContractSize:100,"
                + "DailyCostBasis:9000," + position + "}", Position.class);
        // The quote string is appended after Close:9. The ",Bid:0" case repeats a key, and the
        // test expects the later value to take effect.
        p.setQuote(JsonUtils.readObject("{Key:1,Bid:10,Ask:11,Last:10.5,Close:9" + quote + "}", Quote.class));
        p.setCurrentExchangeState(state);
        return p;
    }

    @Test
    public void profitAndLossFollowTheQuoteAndTheMarketState() {
        // The mark comes first: 10 x 10.4 x 100 against 8000 opened at 8, day P/L against the day's cost basis.
        Position p = priced("Quantity:10,DailyCloseProfitLoss:0", ",Mark:10.4", ExchangeState.closed);
        // 10 × 10.4 × 100 = 10400.
        assertEquals(10400, p.getMarketValue(), 1e-6);
        // 10400 − 8000 = 2400, and 2400 / 8000 gives the 30 percent.
        assertEquals(2400, p.getGainOpen(), 1e-6);
        assertEquals(30, p.getGainOpenPercents(), 1e-6);
        // 10400 − 9000 = 1400. Total P/L adds the 5 realized to the 2400 open.
        assertEquals(1400, p.getGainDay(), 1e-6);
        assertEquals(2405, p.getTotalPl(), 1e-6);
        // Without a mark: the bid for a long position while the market is open, the close while it is not.
        assertEquals(10000, priced("Quantity:10,DailyCloseProfitLoss:0", "", ExchangeState.opened).getMarketValue(), 1e-6);
        Position closed = priced("Quantity:10,DailyCloseProfitLoss:3", "", ExchangeState.closed);
        // Uses the close of 9: 10 × 9 × 100 = 9000.
        assertEquals(9000, closed.getMarketValue(), 1e-6);
        // Once something closed today, the day P/L is measured from the previous close.
        assertEquals(0, closed.getGainDay(), 1e-6);
        // A short position is valued at the ask, and its loss keeps its sign in percent.
        Position shortOne = priced("Quantity:-10,DailyCloseProfitLoss:0", "", ExchangeState.opened);
        // −10 × 11 × 100 = −11000.
        assertEquals(-11000, shortOne.getMarketValue(), 1e-6);
        // Ask 11 against 8 opened is a 3000 loss on 8000, −37.5 percent.
        assertEquals(-37.5, shortOne.getGainOpenPercents(), 1e-6);
        // No bid: the last price.
        assertEquals(10500, priced("Quantity:10,DailyCloseProfitLoss:0", ",Bid:0", ExchangeState.opened).getMarketValue(), 1e-6);
    }

    @Test
    public void positionsShowPLSortAndCloseThroughTheTicket() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        TableFixHeaders table = table(main);
        // Row 0 is the header, so the data rows start at index 1.
        assertTrue(rows(table).get(1), rows(table).get(1).startsWith("[ACME][+50][avg 170.00]"));
        assertTrue(rows(table).get(2), rows(table).get(2).startsWith("[GLBX][+200][avg 61.50]"));

        // Open P/L is worked out here from the streamed quote's mark (enableMark is on by default).
        Position acme = (Position) ((com.daltatro.etnamobile.android.adapters.PositionTableAdapter) table.getAdapter()).getItem(0);
        assertTrue(AppRun.waitFor(() -> {
            Quote quote = DataManager.getInstance().getQuoteFor(acme.getSecurity());
            // Splitting on "][" gives "[ACME", "+50", "avg 170.00", then the open P/L at index 3.
            String[] cells = rows(table).get(1).split("\\]\\[");
            // Open P/L must be 50 × (mark − 170) within half a cent. The test polls until a quote
            // has streamed and the cell has caught up.
            return quote != null && Math.abs(number(cells[3]) - 50 * (quote.getMark() - 170)) < 0.005;
        }, 10000));
        // The footer sums the rows and shows the balance.
        View footer = main.findViewById(R.id.positionsFooter);
        double openPL = number(rows(table).get(1).split("\\]\\[")[3]) + number(rows(table).get(2).split("\\]\\[")[3]);
        // The footer's first column must equal the sum of the two rows' open P/L, within half a
        // cent.
        assertEquals(openPL, number(((TextView) ((ViewGroup) footer.findViewById(R.id.columnContainer)).getChildAt(0)).getText().toString()), 0.005);
        assertEquals("$100,000.00", AppRun.text(footer, R.id.cash));

        // The first tap on P/L % puts GLBX first, and a second tap reverses the order.
        tapHeader(table, "P/L %");
        assertTrue(rows(table).get(1).startsWith("[GLBX]"));
        tapHeader(table, "P/L %");
        assertTrue(rows(table).get(1).startsWith("[ACME]"));

        // Data row 0 is ACME after the second sort.
        tapRow(table, 0);
        QuoteDetailsActivity details = AppRun.next(main, QuoteDetailsActivity.class, 5000);
        AppRun.idle(1000);
        String fields = texts(details.findViewById(R.id.dataList));
        assertTrue(fields, fields.contains("[Quantity][+50]"));
        // The app bar shows a last price once the quote has loaded.
        assertFalse(AppRun.text(details.findViewById(R.id.appbar), R.id.lastValue).isEmpty());

        details.findViewById(R.id.StockInfoTradeButton).performClick();
        QuoteDetailsActivity ticket = AppRun.next(details, QuoteDetailsActivity.class, 5000);
        AppRun.idle(1500);
        // The ticket opened from a position is filled in to sell the whole position of 50.
        assertEquals("50", AppRun.text(ticket.findViewById(R.id.fragmentContainer), R.id.quantityField));
        assertTrue(((RadioButton) ticket.findViewById(R.id.sellOrderBtn)).isChecked());
        ticket.findViewById(R.id.tradeButton).performClick();
        press("Sell", DialogInterface.BUTTON_POSITIVE);
        press("The order was placed.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(ticket.isFinishing());

        // The fill comes back as a live position update.
        assertTrue(AppRun.waitFor(() -> rows(table).get(1).startsWith("[ACME][0]"), 10000));
        // So does the balance with the proceeds.
        assertTrue(AppRun.waitFor(() -> !AppRun.text(footer, R.id.cash).equals("$100,000.00"), 10000));
    }

    @Test
    public void positionsSkippingVerifyCloseAtOnce() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        TableFixHeaders table = table(main);
        // Data row 1 is GLBX, since ACME stays at row 0 with quantity 0 after the previous test.
        tapRow(table, 1);
        QuoteDetailsActivity details = AppRun.next(main, QuoteDetailsActivity.class, 5000);
        AppRun.idle(1000);
        assertTrue(texts(details.findViewById(R.id.dataList)).contains("[Quantity][+200]"));
        // Switched on as the settings screen saves it.
        ExtendedUserSettings settings = new ExtendedUserSettings(AccountInfoStoreManager.getUserSettings());
        settings.setSkipVerifyClosingPosition(true);
        DataManager.getInstance().getmSettingsData().updateUserSettings(main, settings, AccountInfoStoreManager.getUserDefaultsEx());

        details.findViewById(R.id.StockInfoTradeButton).performClick();
        // With verification skipped, only the placement dialog appears.
        press("The order was placed.", DialogInterface.BUTTON_POSITIVE);
        // No ticket was opened on the way.
        Intent next = shadowOf(details).peekNextStartedActivity();
        // Either nothing was started, or what was started is not a QuoteDetailsActivity.
        assertTrue(next == null || !next.getComponent().getClassName().equals(QuoteDetailsActivity.class.getName()));
        // Table row 2 holds GLBX, now at 0 shares.
        assertTrue(rows(table).toString(), AppRun.waitFor(() -> rows(table).get(2).startsWith("[GLBX][0]"), 10000));
    }
}
