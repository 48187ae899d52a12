/*
 * Exercises the security and quote details screens under Robolectric against the AppRun test
 * server, plus two screen-free checks of the tabs-setting parser and the market depth manager. The
 * static helpers form the shared path. openDetails signs in and opens the details of the first
 * Quotes tile. page switches the ViewPager until the wanted fragment has a view. ticket consumes
 * the next started activity and checks that it is the trade ticket for ACME. The tests then drive
 * taps, drags and configuration changes directly on views, and poll with AppRun.waitFor for
 * streamed data.
 */
package com.daltatro.etnamobile.android.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.SecurityDetailsTabsConfig;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.activity.SecurityDetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.fragment.ChartFragment;
import com.daltatro.etnamobile.android.fragment.MarketDepthFragment;
import com.daltatro.etnamobile.android.fragment.NewsListFragment;
import com.daltatro.etnamobile.android.fragment.ResearchWebFragment;
import com.daltatro.etnamobile.android.fragment.position.PositionsFragmentEx;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.MarketDepthDataManager;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.views.tablefixheaders.TableFixHeaders;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.stockchart.StockChartView;
import org.stockchart.series.StockSeries;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quote and security details (M7-M11), opened from a watchlist tile of the trader's ACME. */
@RunWith(RobolectricTestRunner.class)
public class SecurityDetailsTest {

    @After
    public void closeActivities() {
        AppRun.closeActivities();
    }

    /** Signs in and taps the first watchlist tile (ACME), which opens its security details. */
    static SecurityDetailsActivity openDetails() throws Exception {
        // Passing null skips the watchlist step and keeps whichever list the Quotes tab shows
        // first.
        return openDetails(null);
    }

    /** As openDetails(), choosing the named watchlist on the watchlists screen first. */
    static SecurityDetailsActivity openDetails(String watchlist) throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        AppRun.selectTab(main, "Quotes");
        if (watchlist != null) {
            // The toolbar menu action opens the watchlists screen, a DetailsActivity that lists
            // the lists.
            main.getToolbar().getMenu().performIdentifierAction(R.id.WatchlistButton, 0);
            RecyclerView rows = AppRun.next(main, DetailsActivity.class, 5000).findViewById(R.id.dataList);
            assertTrue(AppRun.waitFor(() -> rows.getChildCount() > 0, 5000));
            // Every row whose name matches is clicked, so the tiles read next come from the chosen
            // list.
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (AppRun.text(rows.getChildAt(i), R.id.watchListName).equals(watchlist)) {
                    rows.getChildAt(i).performClick();
                }
            }
        }
        RecyclerView tiles = main.findViewById(R.id.dataList);
        // Allows up to ten seconds for tiles, since the Quotes tab must load its watchlist before
        // showing any.
        assertTrue(AppRun.waitFor(() -> tiles.getChildCount() > 0, 10000));
        tiles.getChildAt(0).performClick();
        SecurityDetailsActivity details = AppRun.next(main, SecurityDetailsActivity.class, 5000);
        // Returns only once the header shows a last price, so callers can read quote fields
        // straight away.
        assertTrue(AppRun.waitFor(() -> !AppRun.text(details.findViewById(R.id.appbar), R.id.lastValue).isEmpty(), 5000));
        return details;
    }

    /** Pages to the tab of the fragment class and returns its view. */
    static View page(SecurityDetailsActivity details, Class<? extends Fragment> cls) {
        // Tries each page in order; the 300 ms idle lets the pager create and attach the page's
        // fragment before the fragment manager is searched.
        ViewPager pager = details.findViewById(R.id.pagerContent);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            AppRun.idle(300);
            for (Fragment f : details.getSupportFragmentManager().getFragments()) {
                // A fragment can be held without a view, so only one with a view counts. The pager
                // is left on the matching page.
                if (cls.isInstance(f) && f.getView() != null) {
                    return f.getView();
                }
            }
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    /** The ticket the activity started: QuoteDetailsActivity hosting the TradeFragment. */
    static Intent ticket(android.app.Activity from) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each start can be
        // read only once; callers use the returned intent for extras such as the initial trade.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(QuoteDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TradeFragment.class, intent.getSerializableExtra("fragmentClassData"));
        assertEquals("ACME", ((Security) intent.getSerializableExtra("selectedSecurity")).getSymbol());
        return intent;
    }

    /** M7: name, live last/change/bid/ask that flash and restore, the detailed fields, the actions. */
    @Test
    public void quoteHeaderFlashesQuoteShowsDetailsAndActions() throws Exception {
        SecurityDetailsActivity details = openDetails("My list");
        View header = details.findViewById(R.id.appbar);
        assertEquals("ACME", AppRun.text(header, R.id.securityName));
        assertEquals("Acme Corporation", AppRun.text(header, R.id.securityDescription));
        // The change shows as a value followed by a signed percentage in brackets, for example
        // 1.25 (+0.73%).
        assertTrue(AppRun.text(header, R.id.changeValue).matches("-?[\\d.]+ \\([+-][\\d.]+%\\)"));

        // The neutral colour is the one the last price must return to after a flash.
        int neutral = details.getColorById(FieldBehavior.NEUTRAL.getColorId());
        TextView last = header.findViewById(R.id.lastValue);
        String before = last.getText().toString();
        // Waits up to eight seconds for a streamed change of the last price.
        assertTrue(AppRun.waitFor(() -> !last.getText().toString().equals(before), 8000));
        int flash = last.getCurrentTextColor();
        double move = Double.parseDouble(last.getText().toString()) - Double.parseDouble(before);
        // A rise flashes the RISE colour and a fall the FALL colour; for example, 170.10 after
        // 170.00 gives a move of 0.10 and RISE.
        assertEquals(details.getColorById((move > 0 ? FieldBehavior.RISE : FieldBehavior.FALL).getColorId()), flash);
        // Advancing the main looper's clock by 600 ms runs the delayed restore back to neutral.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(neutral, last.getCurrentTextColor());

        // Tapping the main section expands the detailed section, whose grid holds ten extra
        // fields.
        header.findViewById(R.id.quote_main_section).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.quote_detailed_info_section).getVisibility());
        GridView grid = details.findViewById(R.id.additionalFieldsGrid);
        assertEquals(10, grid.getAdapter().getCount());
        assertFalse(AppRun.text(details.findViewById(R.id.quote_detailed_info_section), R.id.quoteDate).isEmpty());

        // The trader holds 50 ACME, which shows signed as +50.
        assertEquals("+50", AppRun.text(details.findViewById(R.id.quote_actions_section), R.id.positionQty));
        // On the security details screen this action is disabled; the next test uses it from quote
        // details.
        assertFalse(details.findViewById(R.id.quoteActionGoToSecurityDetails).isEnabled());
        View toggle = details.findViewById(R.id.quoteActionAddToWatchList);
        assertTrue(AppRun.waitFor(toggle::isEnabled, 5000));
        // Removed from the current list and added back, each confirmed by its toast.
        toggle.performClick();
        // ACME is in My list, so the first tap removes it and the second adds it back; shown
        // toasts accumulate, so each text is checked on its own.
        assertTrue(AppRun.waitFor(() -> toasted(details.getString(R.string.securityDeletedMobile)), 5000));
        assertTrue(toggle.isEnabled());
        toggle.performClick();
        assertTrue(AppRun.waitFor(() -> toasted(details.getString(R.string.securityAddedMobile)), 5000));

        // Opening the position starts the main activity with the position as an extra and finishes
        // this screen.
        details.findViewById(R.id.quoteActionGoToPositionDetails).performClick();
        Intent position = shadowOf(details).getNextStartedActivity();
        assertEquals(TabsSwipeActivity.class.getName(), position.getComponent().getClassName());
        assertEquals(50.0, ((Position) position.getSerializableExtra("orderPositionDetails")).getQuantity(), 0);
        assertTrue(details.isFinishing());
    }

    /**
     * Searches every toast shown so far and matches the text view inside its custom view; toasts
     * without a view are skipped.
     */
    static boolean toasted(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView view = toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
            if (view != null && view.getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** M7: from a position's quote details, the details action opens the security details through the main screen. */
    @Test
    public void quoteDetailsActionOpensSecurityDetailsThroughMainScreen() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        AppRun.selectTab(main, "Positions");
        TableFixHeaders table = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the table of the last PositionsFragmentEx found among the attached fragments.
            table = f instanceof PositionsFragmentEx ? f.getView().findViewById(R.id.dataTable) : table;
        }
        // Copied to a variable that is assigned once, because the lambda below needs an
        // effectively final one.
        TableFixHeaders positions = table;
        assertTrue(AppRun.waitFor(() -> positions.getAdapter().getRowCount() == 2, 10000));
        // Idles half a second so the table lays out its rows before touch coordinates are
        // computed.
        AppRun.idle(500);
        // getHeight(-1) is the header row's height, so a point 5 px below it at x 40 lands in the
        // first data row.
        float y = positions.getAdapter().getHeight(-1) + 5;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap, which opens the quote details
        // for ACME's row.
        positions.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
        positions.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, y, 0));
        QuoteDetailsActivity quote = AppRun.next(main, QuoteDetailsActivity.class, 5000);
        assertEquals("ACME", AppRun.text(quote.findViewById(R.id.appbar), R.id.securityName));

        // On quote details this action finishes the screen and starts the main activity with an
        // intent.
        quote.findViewById(R.id.quoteActionGoToSecurityDetails).performClick();
        assertTrue(quote.isFinishing());
        Intent back = shadowOf(quote).getNextStartedActivity();
        assertEquals(TabsSwipeActivity.class.getName(), back.getComponent().getClassName());
        // Robolectric records that start without routing it to the running main activity, so
        // main's controller is read from the shadow by reflection and newIntent delivers the
        // intent, after which main opens the security details.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        controller.newIntent(back);
        SecurityDetailsActivity details = AppRun.next(main, SecurityDetailsActivity.class, 3000);
        assertEquals("ACME", AppRun.text(details.findViewById(R.id.appbar), R.id.securityName));
    }

    /** M8: the tabs the setting names, the web tab on the symbol's page, landscape on the chart, the trade button. */
    @Test
    public void detailsTabsLandscapeChartAndTradeButton() throws Exception {
        SecurityDetailsActivity details = openDetails();
        ViewPager pager = details.findViewById(R.id.pagerContent);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        // The tab titles follow the configured screens, in order.
        assertEquals(List.of("Chart", "News", "Options", "Market depth", "Profile"), titles);
        WebView web = page(details, ResearchWebFragment.class).findViewById(R.id.webInfoPlaceHolder);
        // The profile page's web view loads the test server's profile path for ACME.
        assertEquals("http://127.0.0.1:" + AppRun.PORT + "/web/profile/ACME", shadowOf(web).getLastLoadedUrl());

        // Remembers the current tab so that the return to portrait can be checked.
        int tab = pager.getCurrentItem();
        Configuration landscape = new Configuration(details.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // onConfigurationChanged is called directly without recreating the activity; landscape
        // jumps to page 0, the chart, and hides the tab strip.
        details.onConfigurationChanged(landscape);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, details.findViewById(R.id.sliding_tabs).getVisibility());
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        details.onConfigurationChanged(portrait);
        // Back in portrait, the page that was current before landscape is restored.
        assertEquals(tab, pager.getCurrentItem());

        details.findViewById(R.id.StockInfoTradeButton).performClick();
        ticket(details);
    }

    /** M9: candles, preset and custom time frames, live candles, the position line, a trade at the aimed price. */
    @Test
    public void chartTimeFramesLiveCandlesPositionAndTrade() throws Exception {
        SecurityDetailsActivity details = openDetails();
        View root = page(details, ChartFragment.class);
        StockChartView chart = root.findViewById(R.id.chart);
        // Series 1 of the first area holds the candles.
        StockSeries candles = (StockSeries) chart.getAreas().get(0).getSeries().get(1);
        assertTrue(AppRun.waitFor(() -> candles.getPointCount() > 0, 8000));
        // The default frame is one week of 15-minute candles; its point count is kept to compare
        // with the shorter day frame.
        assertEquals("1 WEEK:15 MIN", AppRun.text(root, R.id.chartPeriodInterval));
        int week = candles.getPointCount();

        // The time frame buttons show in landscape, from the chart's action button.
        Configuration landscape = new Configuration(details.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        details.onConfigurationChanged(landscape);
        root.findViewById(R.id.chartActions).performClick();
        root.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.chartPeriods).getVisibility());
        root.findViewById(R.id.changeChartPeriodToOneDay).performClick();
        // One day of 5-minute candles gives fewer points than the week did, but more than none.
        assertTrue(AppRun.waitFor(() -> candles.getPointCount() > 0 && candles.getPointCount() < week, 5000));
        assertEquals("1 DAY:5 MIN", AppRun.text(root, R.id.chartPeriodInterval));
        long time = candles.getLastPoint().getDate();
        double close = candles.getLastPoint().getClose();
        // Allows up to 20 seconds for a streamed tick to move the last candle's time or close,
        // showing that the chart updates live.
        assertTrue(AppRun.waitFor(() -> candles.getLastPoint().getDate() != time || candles.getLastPoint().getClose() != close, 20000));

        root.findViewById(R.id.changeChartPeriodToCustom).performClick();
        // The longest period; it does not allow one day, so the interval moves to its first one.
        drag(ShadowDialog.getLatestDialog().findViewById(R.id.periodValue), -5000);
        // Dismissing the dialog applies the picked values.
        ShadowDialog.getLatestDialog().dismiss();
        // Three months of weekly candles come to about 13 points, under the bound of 20.
        assertTrue(AppRun.waitFor(() -> candles.getPointCount() > 0 && candles.getPointCount() < 20, 5000));
        assertEquals("3 MONTHS:1 WEEK", AppRun.text(root, R.id.chartPeriodInterval));
        // An interval the period does not allow moves the period to the interval's first one.
        root.findViewById(R.id.changeChartPeriodToCustom).performClick();
        // Dragging down moves the interval wheel to its first item, 5 MIN; the expected 1 DAY:5
        // MIN shows that the period followed it.
        drag(ShadowDialog.getLatestDialog().findViewById(R.id.intervalValue), 5000);
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(AppRun.waitFor(() -> AppRun.text(root, R.id.chartPeriodInterval).equals("1 DAY:5 MIN"), 5000));

        // An exact 800 by 600 measure and layout give the chart a size, so a touch at its centre
        // maps to a price.
        chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 800, 600);
        // One position line, for the trader's ACME holding.
        assertEquals(1, chart.getAreas().get(0).getPositionLines().size());
        long t = SystemClock.uptimeMillis();
        // A down with no up, held for a second of looper time and followed by a draw, sets the
        // chart's labels from the touched point.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        chart.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
        // With the touch held at the centre, the position label reads 170.00.
        assertEquals("170.00", AppRun.text(root, R.id.chartLabelPosition));
        root.findViewById(R.id.chartTradeBtn).performClick();
        // The chart's trade button opens a limit order whose price, formatted to two decimals,
        // equals the chart label.
        Trade order = (Trade) ticket(details).getSerializableExtra("initTrade");
        assertEquals(OrderType.Limit, order.getOrderType());
        assertEquals(AppRun.text(root, R.id.chartLabel), String.format("%.2f", order.getPrice()));
    }

    /** Drags a picker wheel by dy pixels: up (negative) brings later items to the middle. */
    static void drag(View wheel, float dy) {
        // All three events share one time; from keeps the coordinates non-negative, so dy -5000
        // moves from y 5000 to 0 and dy 5000 moves from 0 to 5000.
        long t = SystemClock.uptimeMillis();
        float from = dy < 0 ? -dy : 0;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, from + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, from + dy, 0));
    }

    /** M10: bid and ask levels and trades stream in, best price first; tapping a bid opens a sell limit there. */
    @Test
    public void marketDepthStreamsLevelsAndTrades() throws Exception {
        SecurityDetailsActivity details = openDetails();
        View root = page(details, MarketDepthFragment.class);
        RecyclerView bids = root.findViewById(R.id.bidMarketData).findViewById(R.id.dataList);
        RecyclerView asks = root.findViewById(R.id.askMarketData).findViewById(R.id.dataList);
        RecyclerView trades = root.findViewById(R.id.lastMarketData).findViewById(R.id.dataList);
        // More than one row on each side is needed to compare the first two prices.
        assertTrue(AppRun.waitFor(() -> bids.getChildCount() > 1 && asks.getChildCount() > 1 && trades.getChildCount() > 1, 8000));
        assertEquals(View.GONE, root.findViewById(R.id.noMarketData).getVisibility());
        double bid0 = Double.parseDouble(AppRun.text(bids.getChildAt(0), R.id.price));
        // Bids run with the highest price first and asks with the lowest first, so row 0 is the
        // best price on each side.
        assertTrue(bid0 >= Double.parseDouble(AppRun.text(bids.getChildAt(1), R.id.price)));
        assertTrue(Double.parseDouble(AppRun.text(asks.getChildAt(0), R.id.price))
                <= Double.parseDouble(AppRun.text(asks.getChildAt(1), R.id.price)));
        // Each level names its market with a four-letter uppercase code.
        assertTrue(AppRun.text(bids.getChildAt(0), R.id.exchange).matches("[A-Z]{4}"));

        // Tapping the best bid opens a sell limit at that bid's price, compared with a tiny
        // tolerance because both values are doubles.
        bids.getChildAt(0).performClick();
        Trade order = (Trade) ticket(details).getSerializableExtra("initTrade");
        assertEquals(OrderType.Limit, order.getOrderType());
        assertEquals(bid0, order.getPrice(), 1e-9);
        assertEquals(Side.Sell, order.getLegs().get(0).getSide());
    }

    /** M11: the symbol's news, newest first, with the picture of the article page; a tap opens the article. */
    @Test
    public void newsListAndArticle() throws Exception {
        SecurityDetailsActivity details = openDetails();
        View root = page(details, NewsListFragment.class);
        RecyclerView list = root.findViewById(R.id.dataList);
        // Exactly two articles are expected for ACME, with the newest at index 0.
        assertTrue(AppRun.waitFor(() -> list.getChildCount() == 2, 5000));
        assertEquals("Acme Corporation raises full-year outlook", AppRun.text(list.getChildAt(0), R.id.newsHeader));
        assertEquals("Acme and Globex announce supply agreement", AppRun.text(list.getChildAt(1), R.id.newsHeader));
        ImageView preview = list.getChildAt(0).findViewById(R.id.newsPreview);
        // The preview becomes visible once the picture from the article page has loaded.
        assertTrue(AppRun.waitFor(() -> preview.getVisibility() == View.VISIBLE, 5000));

        list.getChildAt(0).performClick();
        DetailsActivity article = AppRun.next(details, DetailsActivity.class, 3000);
        // The article screen takes the news source as its title.
        assertEquals("Market Wire", article.getToolbar().getTitle().toString());
        WebView web = article.findViewById(R.id.webInfoPlaceHolder);
        // The article is loaded into the web view as HTML data with the headline as its h1, not
        // from a URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Acme Corporation raises full-year outlook</h1>"));
    }

    /** Only known tab names and names with a link of their own make tabs; names are case-sensitive. */
    @Test
    public void tabsConfigKeepsKnownTabsAndLinkedWebTabs() {
        // Of the five names, chart in lowercase and Unknown match no known tab and have no link,
        // so they are dropped; Research is not a known tab but has its own link entry, so it
        // becomes the only custom tab.
        SecurityDetailsTabsConfig config = new SecurityDetailsTabsConfig("{\"screens\":[\"News\",\"Research\",\"chart\","
                + "\"Unknown\",\"MarketDepth\"],\"Research\":{\"link\":\"http://x/%symbol%\"}}");
        // Regular tabs keep their order from the screens list.
        assertEquals(List.of(SecurityDetailsTabsConfig.TabType.News, SecurityDetailsTabsConfig.TabType.MarketDepth),
                config.getRegularTabs());
        assertEquals(1, config.getCustomTabs().size());
        assertEquals("Research", config.getCustomTabs().get(0).getName());
        // The %symbol% placeholder stays unexpanded in the parsed config.
        assertEquals("http://x/%symbol%", config.getCustomTabs().get(0).getLink());
    }

    /** A Replace takes the place of the same side's level of the same market maker; a recovery clears all. */
    @Test
    public void marketDepthReplacesLevelsPerMarketMakerAndRecovers() {
        // Built without a server; updates are fed straight to processEvent.
        MarketDepthDataManager depth = new MarketDepthDataManager();
        // Each entry is Command,Side,MMID,Price, turned into a JSON update with quantity 100.
        for (String level : new String[]{"Add,Bid,ARCA,10.0", "Add,Ask,ARCA,10.2", "Replace,Bid,ARCA,9.9", "Replace,Bid,NSDQ,9.8"}) {
            String[] f = level.split(",");
            depth.processEvent(new Response<>(JsonUtils.readObject("{\"Command\":\"" + f[0] + "\",\"Side\":\"" + f[1]
                    + "\",\"MMID\":\"" + f[2] + "\",\"Price\":" + f[3] + ",\"Quantity\":100}", MarketDepthUpdateEntity.class),
                    ResponseType.MARKET_DEPTH_UPDATE));
        }
        List<MarketDepthUpdateEntity> bids = depth.getDataFor(MarketDepthUpdateEntity.SideType.Bid);
        // ARCA's Replace swaps its 10.0 bid for 9.9; NSDQ had no bid, so its Replace adds 9.8
        // after it, leaving two bids.
        assertEquals(List.of(9.9, 9.8), List.of(bids.get(0).getPrice(), bids.get(1).getPrice()));
        // The Bid replaces leave the single ARCA ask untouched.
        assertEquals(1, depth.getDataFor(MarketDepthUpdateEntity.SideType.Ask).size());
        // A BeginRecovery command empties both sides.
        depth.processEvent(new Response<>(JsonUtils.readObject("{\"Command\":\"BeginRecovery\"}", MarketDepthUpdateEntity.class),
                ResponseType.MARKET_DEPTH_UPDATE));
        // The bids list obtained before recovery is now empty, so getDataFor returns the manager's
        // live list, cleared in place.
        assertTrue(bids.isEmpty());
        assertTrue(depth.getDataFor(MarketDepthUpdateEntity.SideType.Ask).isEmpty());
    }
}
