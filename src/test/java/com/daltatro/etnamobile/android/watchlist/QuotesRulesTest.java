/*
 * Robolectric unit tests, with no screen and no sign-in, of three watchlist rules: how
 * Quote.updateQuote merges a partial quote, how a QuoteTableModel sort column cycles on repeated
 * clicks, and how a saved column layout is read back. The quote and security helpers build a Quote
 * from last, bid and bid size and wrap it in a WatchListSecurity. ids flattens a column list to
 * its ids for comparison. Every model is built from the application context, which
 * saveColumnSettings writes to and which the second model in the last test reads back.
 */
package com.daltatro.etnamobile.android.watchlist;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.tfh.BaseSortableTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.QuoteTableModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules the watchlist jobs rest on: the quote merge, column sorting and the saved column model. */
@RunWith(RobolectricTestRunner.class)
public class QuotesRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Quote quote(Double last, Double bid, Double bidSize) {
        Quote q = new Quote();
        q.setLast(last);
        q.setBid(bid);
        q.setBidSize(bidSize);
        return q;
    }

    private static WatchListSecurity security(Quote quote) {
        WatchListSecurity s = new WatchListSecurity();
        s.setQuote(quote);
        return s;
    }

    private static List<Integer> ids(List<BaseTFHColumn<WatchListSecurity>> columns) {
        List<Integer> ids = new ArrayList<>();
        columns.forEach(c -> ids.add(c.getId()));
        return ids;
    }

    @Test
    public void mergedQuoteKeepsMissingFieldsAndMarksEachMove() {
        Quote q = quote(10.0, 9.9, 100.0);
        // Last rises from 10.0 to 10.5 and bid falls from 9.9 to 9.8, while the null bid size
        // leaves 100.0 in place.
        q.updateQuote(quote(10.5, 9.8, null));
        assertEquals(10.5, q.getLast(), 0);
        assertEquals(FieldBehavior.RISE, q.getLastChangeValue());
        assertEquals(FieldBehavior.FALL, q.getBidChangeValue());
        assertEquals(100.0, q.getBidSize(), 0);

        // a field the update leaves out keeps its value and its last move
        q.updateQuote(quote(10.5, null, 100.0));
        // A last price unchanged at 10.5 is marked as neutral.
        assertEquals(FieldBehavior.NEUTRAL, q.getLastChangeValue());
        assertEquals(9.8, q.getBid(), 0);
        assertEquals(FieldBehavior.FALL, q.getBidChangeValue());
    }

    @Test
    public void columnClicksCycleThroughItsFieldsWithMissingQuotesLast() {
        QuoteTableModel model = new QuoteTableModel(context);
        @SuppressWarnings("unchecked")
        BaseSortableTFHColumn<WatchListSecurity, Double> bidColumn =
                (BaseSortableTFHColumn<WatchListSecurity, Double>) model.getAvailableColumns().get(1);
        WatchListSecurity low = security(quote(1.0, 5.0, 300.0));
        WatchListSecurity high = security(quote(1.0, 7.0, 100.0));
        WatchListSecurity none = security(null);
        // The security without a quote starts first, which shows that sorting moves it to the end.
        List<WatchListSecurity> rows = new ArrayList<>(Arrays.asList(none, high, low));

        // First click: bid ascending, 5.0 before 7.0, with the missing quote last.
        rows.sort(bidColumn.performSort());
        assertEquals(Arrays.asList(low, high, none), rows);
        // Second click: bid descending, 7.0 before 5.0.
        rows.sort(bidColumn.performSort());
        assertEquals(Arrays.asList(high, low, none), rows);
        // the third click leaves the bid and sorts by the bid size
        rows.sort(bidColumn.performSort());
        // Bid size ascending puts 100 (high) before 300 (low).
        assertEquals(Arrays.asList(high, low, none), rows);
        rows.sort(bidColumn.performSort());
        // The fourth click reverses the bid size order, 300 before 100, and the missing quote
        // still stays last.
        assertEquals(Arrays.asList(low, high, none), rows);
    }

    @Test
    public void savedColumnsKeepTheirOrderAndChoiceAndGainNewDefaults() {
        QuoteTableModel model = new QuoteTableModel(context);
        // The default scrolling column ids, in display order.
        assertEquals(Arrays.asList(20, 15, 14, 18), ids(model.getScrollingColumns()));

        List<BaseTFHColumn<WatchListSecurity>> edited = new ArrayList<>(model.getAvailableColumns());
        // The column at index 3 moves to the front; then the entry now at index 1 is switched off
        // and the one at index 4 switched on.
        BaseTFHColumn<WatchListSecurity> dayChart = edited.remove(3);
        edited.add(0, dayChart);
        edited.get(1).setSelected(false);
        edited.get(4).setSelected(true);
        // the saved layout lacks the last default column, as one saved by an older version would
        BaseTFHColumn<WatchListSecurity> lastVolume = edited.remove(edited.size() - 1);
        model.updateColumns(edited);
        model.saveColumnSettings(context);

        QuoteTableModel saved = new QuoteTableModel(context);
        // Read back, the moved column leads with id 18, the one switched off is gone, and the one
        // switched on, id 16, comes last.
        assertEquals(Arrays.asList(18, 15, 14, 16), ids(saved.getScrollingColumns()));
        // All 13 columns are back: the one missing from the save is appended at index 12.
        assertEquals(13, saved.getAvailableColumns().size());
        assertEquals(lastVolume.getId(), saved.getAvailableColumns().get(12).getId());
    }
}
