/*
 * Drives the app's web screens under Robolectric against the local server on AppRun.PORT and
 * checks what each web view was asked to load and what was handed to other apps. The main-screen
 * test rewrites the server's mainScreens setting before signing in, so that a web tab exists. The
 * helpers webView and chosen read the shown fragment's web view and the chooser intent that an
 * activity started. The asset test checks that a relative path climbing out of the assets folder
 * ends the activity without loading anything.
 */
package com.daltatro.etnamobile.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.activity.WebInfoActivity;
import com.daltatro.etnamobile.android.activity.WebViewActivity;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.managers.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages (S20): the main screen's web tab, the in-app browser, the asset pages (the research tab: SecurityDetailsTest). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Every expected URL is built on this prefix, so the pages the app loads point at the same
     * local port as AppRun's server.
     */
    private static final String BASE = "http://127.0.0.1:" + AppRun.PORT;

    @After
    public void close() {
        AppRun.closeActivities();
    }

    /** The web view of the page the activity shows. */
    private static WebView webView(FragmentActivity activity) {
        // Several fragments can hold a view with the web view id, so only the one whose
        // user-visible hint is set counts as the page shown.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().findViewById(R.id.webInfoPlaceHolder) != null) {
                return f.getView().findViewById(R.id.webInfoPlaceHolder);
            }
        }
        // Failing as an assertion turns a missing page into a test failure instead of a null
        // pointer further on.
        throw new AssertionError("no web page shown");
    }

    /** The page the activity handed to a browser through the chooser. */
    private static Uri chosen(Activity activity) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees the next
        // one. The page must be wrapped in a chooser, whose EXTRA_INTENT carries the address.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
    }

    @Test
    public void mainWebTabFillsSessionValuesAndHandsOutExternalLinks() throws Exception {
        // There are two screens, with Help second. Its link carries the %ticket%, %userId%,
        // %token% and %refreshToken% placeholders that the app replaces from the session. The
        // setting must be in place before signIn builds the tabs.
        AppRun.server().setAppSetting("mainScreens", "{\"screens\":[\"Quotes\",\"Help\"],\"Help\":{\"link\":\"" + BASE
                + "/web/help?ticket=%ticket%&user=%userId%&token=%token%&refresh=%refreshToken%\"}}");
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        AppRun.selectTab(main, "Help");
        WebView web = webView(main);
        SessionData session = DataManager.getInstance().getmSessionData();
        String ticket = session.getTicket();
        // The expected token values are derived from the ticket: for example, ticket T gives
        // token=ext-T and refresh=ref-T.
        assertEquals(BASE + "/web/help?ticket=" + ticket + "&user=" + session.getUserId() + "&token=ext-" + ticket
                + "&refresh=ref-" + ticket, shadowOf(web).getLastLoadedUrl());

        // A link prefixed with external: is consumed by the client (true) and its remainder goes
        // to a browser chooser. The same address without the prefix stays in the web view (false).
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "external:" + BASE + "/web/terms"));
        assertEquals(Uri.parse(BASE + "/web/terms"), chosen(main));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BASE + "/web/terms"));
    }

    @Test
    public void inAppBrowserOpensInBrowserAndHandsOutPdfs() throws Exception {
        AppRun.server();
        // The traderweb: scheme wraps the real address. The activity loads the address without it,
        // titles the toolbar with the last path segment ("terms"), and shares the address through
        // a chooser.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("traderweb:" + BASE + "/web/terms"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        assertEquals(BASE + "/web/terms", shadowOf((WebView) web.findViewById(R.id.webInfoPlaceHolder)).getLastLoadedUrl());
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        assertEquals("terms", toolbar.getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.menu_item_share, 0);
        assertEquals(Uri.parse(BASE + "/web/terms"), chosen(web));

        // A .pdf address is not shown in the web view. The activity starts a viewer with the
        // address and finishes itself at once.
        Intent pdfLink = new Intent(Intent.ACTION_VIEW, Uri.parse("traderweb:" + BASE + "/docs/terms.pdf"));
        WebViewActivity pdf = Robolectric.buildActivity(WebViewActivity.class, pdfLink).setup().get();
        assertEquals(Uri.parse(BASE + "/docs/terms.pdf"), shadowOf(pdf).getNextStartedActivity().getData());
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void assetPageLoadsAndPathsLeavingAssetsAreRefused() throws Exception {
        WebInfoActivity info = Robolectric.buildActivity(WebInfoActivity.class,
                new Intent().putExtra("Info", "PrivacyPolicy.html")).setup().get();
        assertEquals("file:///android_asset/PrivacyPolicy.html",
                shadowOf((WebView) info.findViewById(R.id.webInfoPlaceHolder)).getLastLoadedUrl());
        // Opening the file through getAssets proves it exists in the packaged assets.
        info.getAssets().open("PrivacyPolicy.html").close();

        // A name with ../ would resolve outside the assets folder to the preferences file, so the
        // activity must finish and its web view must have loaded nothing.
        WebInfoActivity outside = Robolectric.buildActivity(WebInfoActivity.class,
                new Intent().putExtra("Info", "../shared_prefs/TRADER_PREFERENCES.xml")).setup().get();
        assertTrue(outside.isFinishing());
        assertNull(shadowOf((WebView) outside.findViewById(R.id.webInfoPlaceHolder)).getLastLoadedUrl());
    }
}
