/*
 * Robolectric tests of the Quotes tab's watchlist jobs, each run from a real sign-in against the
 * server AppRun.server() returns. They cover streaming and sorting quotes as tiles or a table,
 * choosing, creating, renaming and deleting watchlists, searching, adding and removing symbols
 * with undo, editing columns, following changes sent by another client, and drawing day charts.
 * quotesTab signs in, keeps the main screen in the main field for the teardown and waits for
 * quotes. myList then picks "My list" on the watchlists screen, keeps its id in myListId and
 * passes that screen's result back to the main screen through returnResult, since results are not
 * delivered by themselves here. Server watchlists outlast a test, so a test that renames the
 * shared list renames it back.
 */
package com.daltatro.etnamobile.android.watchlist;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.activity.QuoteScreenEditorActivity;
import com.daltatro.etnamobile.android.activity.SecurityDetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.adapters.BaseTFHColumnEditorAdapter;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHColumn;
import com.daltatro.etnamobile.android.fragment.alert.CreatePriceAlertFragment;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.fragment.watchlist.QuoteColumnEditorFragment;
import com.daltatro.etnamobile.android.fragment.watchlist.QuotesFragmentEx;
import com.daltatro.etnamobile.android.fragment.watchlist.WatchListEditorFragment;
import com.daltatro.etnamobile.android.managers.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;
import org.stockchart.StockChartView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Quotes tab's watchlist jobs, run from the sign-in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {

    /**
     * Set by quotesTab and destroyed after each test; it stays null in a test that never got that
     * far.
     */
    private TabsSwipeActivity main;
    /**
     * Id of "My list" taken from the watchlists screen's result; only myList sets it.
     */
    private long myListId;

    /** The main screen keeps its tabs in a static list until it is destroyed. */
    @After
    public void closeMainScreen() {
        // The check skips the teardown when a test failed before signing in.
        if (main != null) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        }
    }

    private QuotesFragmentEx quotesTab() throws Exception {
        main = AppRun.signIn("trader", "trader1");
        AppRun.selectTab(main, "Quotes");
        QuotesFragmentEx quotes = fragment(main.getSupportFragmentManager().getFragments(), QuotesFragmentEx.class);
        // The tab counts as ready once its adapter holds at least one security.
        assertTrue(AppRun.waitFor(() -> !quotes.adapter.getDataList().isEmpty(), 10000));
        return quotes;
    }

    private static <T> T fragment(List<Fragment> fragments, Class<T> cls) {
        // Returns the first fragment of the class; get() throws NoSuchElementException when there
        // is none.
        return cls.cast(fragments.stream().filter(cls::isInstance).findFirst().get());
    }

    private static List<String> symbols(List<? extends Security> list) {
        return list.stream().map(Security::getSymbol).collect(Collectors.toList());
    }

    /**
     * Depth-first walk that adds a view before its descendants, so the found views come out in
     * tree order.
     */
    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static View header(View table, String title) {
        List<View> headers = new ArrayList<>();
        find(table, R.id.sortHeader, headers);
        // The title must match exactly, and the header's parent is returned because that is the
        // view the tests click; it throws when no header has the title, which makes it an
        // existence check too.
        return (View) headers.stream().filter(h -> ((TextView) h).getText().toString().equals(title)).findFirst().get().getParent();
    }

    /** Opens the watchlists screen from the Quotes toolbar. */
    private DetailsActivity watchlists() {
        // Fires the toolbar's watchlist item as a menu click would.
        main.getToolbar().getMenu().performIdentifierAction(R.id.WatchlistButton, 0);
        DetailsActivity lists = AppRun.next(main, DetailsActivity.class, 5000);
        RecyclerView rows = lists.findViewById(R.id.dataList);
        // The list counts as ready once at least one row is laid out.
        assertTrue(AppRun.waitFor(() -> rows.getChildCount() > 0, 5000));
        return lists;
    }

    private static View row(DetailsActivity lists, String name) {
        RecyclerView rows = lists.findViewById(R.id.dataList);
        // The short idle lets the list reflect a change that was just made before its rows are
        // read; only laid-out rows are searched, and null means no row carries the name.
        AppRun.idle(300);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppRun.text(rows.getChildAt(i), R.id.watchListName).equals(name)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Types the name into the watchlist name dialog and confirms it. */
    private static void nameDialog(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.WatchlistNameTextbox)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 1.5 s idle gives the server call and the list refresh time to finish.
        AppRun.idle(1500);
    }

    /** Returns the result of an activity the main screen started for a result. */
    private void returnResult(android.app.Activity from) {
        // The result is delivered against the child's own start intent, which matches it to the
        // request the main screen made.
        shadowOf(main).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppRun.idle(1500);
    }

    private QuotesFragmentEx myList() throws Exception {
        QuotesFragmentEx quotes = quotesTab();
        DetailsActivity lists = watchlists();
        row(lists, "My list").performClick();
        // The id is read from the result before it is passed on; -1 means the extra is missing.
        myListId = shadowOf(lists).getResultIntent().getLongExtra("selectedWatchlistId", -1);
        returnResult(lists);
        return quotes;
    }

    private static View snackbarAction(android.app.Activity activity, String text) {
        // Waits until a snackbar whose text is exactly this one is attached.
        assertTrue(AppRun.waitFor(() -> {
            List<View> found = new ArrayList<>();
            find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text, found);
            return found.stream().anyMatch(v -> ((TextView) v).getText().toString().equals(text));
        }, 3000));
        List<View> actions = new ArrayList<>();
        find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_action, actions);
        // Takes the last action found in tree order, so when several snackbars are attached the
        // one found last is used.
        return actions.get(actions.size() - 1);
    }

    @Test
    public void streamsQuotesAsTilesOrTableAndSorts() throws Exception {
        QuotesFragmentEx quotes = quotesTab();
        RecyclerView tiles = quotes.getView().findViewById(R.id.dataList);
        // A tile shows a last price once the first quote arrives, and the next wait needs that
        // price to change, which shows quotes are streaming.
        assertTrue(AppRun.waitFor(() -> !AppRun.text(tiles.getChildAt(0), R.id.quoteLast).isEmpty(), 5000));
        assertEquals(quotes.adapter.getDataList().get(0).getSymbol(), AppRun.text(tiles.getChildAt(0), R.id.symbolName));
        String last = AppRun.text(tiles.getChildAt(0), R.id.quoteLast);
        assertTrue(AppRun.waitFor(() -> !AppRun.text(tiles.getChildAt(0), R.id.quoteLast).equals(last), 8000));
        // A copy of the data sorted ascending by last is the expected order for the tile sort
        // button and for the first header click.
        List<WatchListSecurity> rows = new ArrayList<>(quotes.adapter.getDataList());
        rows.sort((a, b) -> a.getQuote().getLast().compareTo(b.getQuote().getLast()));
        ((ViewGroup) quotes.getView().findViewById(R.id.sortLastBtn)).getChildAt(0).performClick();
        AppRun.idle(300);
        assertEquals(symbols(rows), symbols(quotes.adapter.getDataList()));

        // Switching to the table hides the tile section and shows the toolbar button that switches
        // back.
        main.getToolbar().getMenu().performIdentifierAction(R.id.quotesTableViewBtn, 0);
        AppRun.idle(500);
        View table = quotes.getView().findViewById(R.id.dataTable);
        assertEquals(View.VISIBLE, table.getVisibility());
        assertEquals(View.GONE, quotes.getView().findViewById(R.id.dataListSection).getVisibility());
        assertTrue(main.getToolbar().getMenu().findItem(R.id.quotesPanelViewBtn).isVisible());
        List<View> lastCells = new ArrayList<>();
        find(table, R.id.firstField, lastCells);
        // The first firstField cell in the table shows the first row's last price to two decimals.
        assertTrue(AppRun.waitFor(() -> String.format("%.2f", quotes.adapter.getDataList().get(0).getQuote().getLast())
                .equals(((TextView) lastCells.get(0)).getText().toString()), 3000));

        // The first click on the Last header sorts ascending and the second descending, checked
        // against the same copy re-sorted in reverse.
        header(table, "Last").performClick();
        AppRun.idle(300);
        assertEquals(symbols(rows), symbols(quotes.adapter.getDataList()));
        header(table, "Last").performClick();
        AppRun.idle(300);
        rows.sort((a, b) -> b.getQuote().getLast().compareTo(a.getQuote().getLast()));
        assertEquals(symbols(rows), symbols(quotes.adapter.getDataList()));
    }

    @Test
    public void choosesTheCurrentWatchlist() throws Exception {
        QuotesFragmentEx quotes = myList();
        // The toolbar shows the chosen list's name in upper case.
        assertEquals("MY LIST", main.getToolbar().getTitle().toString());
        List<String> held = AppRun.server().watchList("trader", "My list");
        held.sort(String::compareTo);
        // The tab must show the server's symbols for the list in alphabetical order.
        assertEquals(held, symbols(quotes.adapter.getDataList()));
    }

    @Test
    public void createsRenamesAndDeletesAWatchlist() throws Exception {
        quotesTab();
        DetailsActivity lists = watchlists();
        lists.findViewById(R.id.AddWatchlistButton).performClick();
        nameDialog("Tech");
        // The new list exists on the server with no symbols, and its row shows the empty-list
        // message.
        assertEquals(Arrays.asList(), AppRun.server().watchList("trader", "Tech"));
        assertEquals(getString(R.string.wlEmptyMessage), AppRun.text(row(lists, "Tech"), R.id.watchListDescr));

        row(lists, "Tech").findViewById(R.id.renameWatchlistButton).performClick();
        nameDialog("Tech stocks");
        // After the rename the old name no longer exists on the server.
        assertNull(AppRun.server().watchList("trader", "Tech"));
        assertNotNull(row(lists, "Tech stocks"));

        row(lists, "Tech stocks").findViewById(R.id.deleteWatchlistButton).performClick();
        // Deleting removes the list from the server and from the screen, and leaves no dialog
        // showing.
        AppRun.idle(1500);
        assertNull(AppRun.server().watchList("trader", "Tech stocks"));
        assertNull(row(lists, "Tech stocks"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // renaming the current list renames the Quotes tab's caption
        row(lists, "My list").performClick();
        // Selecting a row and passing its result back makes that list current; the watchlists
        // screen is then opened again.
        returnResult(lists);
        lists = watchlists();
        row(lists, "My list").findViewById(R.id.renameWatchlistButton).performClick();
        nameDialog("Mine");
        // Renaming the current list changes the caption the toolbar shows.
        assertEquals("MINE", main.getToolbar().getTitle().toString());
        row(lists, "Mine").findViewById(R.id.renameWatchlistButton).performClick();
        // The shared list gets its name back for the other tests.
        nameDialog("My list");
    }

    private static String getString(int id) {
        // Reads strings from the app's target context, the same resources the screens use.
        return InstrumentationRegistry.getInstrumentation().getTargetContext().getString(id);
    }

    @Test
    public void searchesASymbolAndActsOnAResult() throws Exception {
        QuotesFragmentEx quotes = quotesTab();
        // Typing GL lists Globex Industries, as GLBX, first.
        ListView results = AppRun.search(quotes.getView(), "GL");
        assertEquals("GLBX", AppRun.text(results.getChildAt(0), R.id.symbolName));
        assertEquals("Globex Industries", AppRun.text(results.getChildAt(0), R.id.symbolDescription));

        // Clicking the result row starts the security details screen with the chosen security as
        // an extra.
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(SecurityDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("GLBX", ((Security) details.getSerializableExtra("selectedSecurity")).getSymbol());

        // The trade action starts the quote details screen with the trade fragment class as its
        // extra.
        AppRun.search(quotes.getView(), "GL").getChildAt(0).findViewById(R.id.actionTrade).performClick();
        Intent trade = shadowOf(main).getNextStartedActivity();
        assertEquals(QuoteDetailsActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals(TradeFragment.class, trade.getSerializableExtra("fragmentClassData"));

        // The keyboard's done key sends no key event.
        ((TextView) quotes.getView().findViewById(R.id.searchView)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The price-alert action opens the same screen with the alert fragment, which already
        // shows GLBX.
        AppRun.search(quotes.getView(), "GL").getChildAt(0).findViewById(R.id.actionCreatePA).performClick();
        QuoteDetailsActivity alert = AppRun.next(main, QuoteDetailsActivity.class, 5000);
        assertEquals(CreatePriceAlertFragment.class, alert.getIntent().getSerializableExtra("fragmentClassData"));
        assertEquals("GLBX", AppRun.text(alert.getWindow().getDecorView(), R.id.securityName));
    }

    @Test
    public void addsASymbolWithUndo() throws Exception {
        QuotesFragmentEx quotes = myList();
        View result = AppRun.search(quotes.getView(), "WAY").getChildAt(0);
        assertTrue(result.findViewById(R.id.actionAddToWL).isEnabled());
        result.findViewById(R.id.actionAddToWL).performClick();
        // The snackbar confirms the add and names the symbol; its action is the undo, which is
        // kept before the server and the tab are checked.
        View undo = snackbarAction(main, getString(R.string.securityAddedMobile) + ": WAYN");
        assertTrue(AppRun.server().watchList("trader", "My list").contains("WAYN"));
        assertTrue(symbols(quotes.adapter.getDataList()).contains("WAYN"));

        // Undo removes the symbol from both the server and the tab.
        undo.performClick();
        AppRun.idle(1500);
        assertFalse(AppRun.server().watchList("trader", "My list").contains("WAYN"));
        assertFalse(symbols(quotes.adapter.getDataList()).contains("WAYN"));
    }

    @Test
    public void editsSymbolsAndColumns() throws Exception {
        QuotesFragmentEx quotes = myList();
        main.getToolbar().getMenu().performIdentifierAction(R.id.editQuotesBtn, 0);
        // The editor holds a symbols fragment and a columns fragment, both looked up among its
        // fragments.
        QuoteScreenEditorActivity editor = AppRun.next(main, QuoteScreenEditorActivity.class, 5000);
        WatchListEditorFragment symbolsTab = fragment(editor.getSupportFragmentManager().getFragments(), WatchListEditorFragment.class);
        RecyclerView symbols = symbolsTab.getView().findViewById(R.id.dataList);
        // Rows appear once the list's symbols have loaded.
        assertTrue(AppRun.waitFor(() -> symbols.getChildCount() > 0, 5000));
        String removed = AppRun.text(symbols.getChildAt(0), R.id.symbolName);
        symbols.getChildAt(0).findViewById(R.id.deleteSymbolButton).performClick();
        View undo = snackbarAction(editor, getString(R.string.securityDeletedMobile) + ": " + removed);
        // Deleting in the editor has already removed the symbol on the server.
        assertFalse(AppRun.server().watchList("trader", "My list").contains(removed));

        ((TabLayout) editor.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        AppRun.idle(500);
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream()
                .anyMatch(log -> log.msg.startsWith("event: Quotes columns editor screen was opened")));
        QuoteColumnEditorFragment columnsTab = fragment(editor.getSupportFragmentManager().getFragments(), QuoteColumnEditorFragment.class);
        RecyclerView columns = columnsTab.getView().findViewById(R.id.dataList);
        // Last/Chg% off, Change/Chg% on, then Ask dragged to the top
        columns.getChildAt(0).findViewById(R.id.columnCheck).performClick();
        // Row 0 is unchecked and row 4 checked, then the item at position 2 is moved to position
        // 0, as a drag would.
        columns.getChildAt(4).findViewById(R.id.columnCheck).performClick();
        ((BaseTFHColumnEditorAdapter<?>) columns.getAdapter()).onItemMove(2, 0);
        // Back closes the editor, and returnResult passes its result to the main screen, which
        // applies the new symbols and columns.
        editor.onBackPressed();
        returnResult(editor);

        assertFalse(symbols(quotes.adapter.getDataList()).contains(removed));
        List<String> shown = new ArrayList<>();
        for (BaseTFHColumn<WatchListSecurity> c : quotes.adapter.getTableModel().getScrollingColumns()) {
            shown.add(c.getDisplayName(main));
        }
        // The scrolling columns now start with Ask and Bid, and Last is no longer among them.
        assertEquals(Arrays.asList("Ask, Ask size", "Bid, Bid size", "Day chart", "Change, Change %"), shown);
        main.getToolbar().getMenu().performIdentifierAction(R.id.quotesTableViewBtn, 0);
        AppRun.idle(500);
        // header throws when no Ask header exists, so the table must show the moved column.
        header(quotes.getView().findViewById(R.id.dataTable), "Ask");

        // The undo kept from the editor still restores the symbol on the server after the editor
        // has closed.
        undo.performClick();
        AppRun.idle(1500);
        assertTrue(AppRun.server().watchList("trader", "My list").contains(removed));
    }

    /** Sends a call to the server as the same user on another device would. */
    private static void elsewhere(String path, String body) throws Exception {
        // Posts the body to the given path on the local server at AppRun.PORT.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRun.PORT + "/" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the reply, which must be 200; the input
        // stream is closed to release the connection.
        assertEquals(200, http.getResponseCode());
        http.getInputStream().close();
    }

    @Test
    public void followsChangesMadeElsewhere() throws Exception {
        QuotesFragmentEx quotes = myList();
        // Each body starts with the signed-in app's session ticket, so the server treats the call
        // as coming from the same user.
        String ticket = "{\"ticket\":\"" + DataManager.getInstance().getmSessionData().getTicket() + "\",";
        // Adds and then removes security 4 on "My list" by its id; the tab must show it as UMBR
        // and then drop it.
        String umbr = ticket + "\"watchlistId\":" + myListId + ",\"securityId\":4}";
        elsewhere("add-symbol-to-watchlist", umbr);
        assertTrue(AppRun.waitFor(() -> symbols(quotes.adapter.getDataList()).contains("UMBR"), 5000));
        elsewhere("delete-symbol-from-watchlist", umbr);
        assertTrue(AppRun.waitFor(() -> !symbols(quotes.adapter.getDataList()).contains("UMBR"), 5000));

        // A list created elsewhere shows up on the watchlists screen when that screen is opened
        // again.
        elsewhere("add-watchlist", ticket + "\"name\":\"Shared\"}");
        AppRun.idle(1000);
        assertNotNull(row(watchlists(), "Shared"));
    }

    @Test
    public void drawsDayChartsOnceTheExchangeStateIsKnown() throws Exception {
        QuotesFragmentEx quotes = quotesTab();
        RecyclerView tiles = quotes.getView().findViewById(R.id.dataList);
        // The chart becomes visible only after the adapter knows the exchange state.
        assertTrue(AppRun.waitFor(() -> quotes.adapter.hasExchangeState()
                && tiles.getChildAt(0).findViewById(R.id.chart).getVisibility() == View.VISIBLE, 10000));
        // The no-data placeholder is hidden but still keeps its space.
        assertEquals(View.INVISIBLE, tiles.getChildAt(0).findViewById(R.id.noData).getVisibility());
        StockChartView chart = tiles.getChildAt(0).findViewById(R.id.chart);
        // The chart's first series holds one point for each entry in the security's chart data,
        // and there must be at least one.
        assertEquals(quotes.adapter.getDataList().get(0).getChartDataList().size(),
                chart.getAreas().get(0).getSeries().get(0).getPointCount());
        assertTrue(chart.getAreas().get(0).getSeries().get(0).getPointCount() > 0);
    }
}
