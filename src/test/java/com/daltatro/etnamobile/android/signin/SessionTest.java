/*
 * Robolectric tests that take the app from a signed-in main screen through session changes and
 * check where each change ends up: a new sign-in, the login form, or leaving the app. Most tests
 * sign in with AppRun.signIn and pass the main screen to loginAfterSignOut. That helper advances
 * the main looper until the login screen has been started, then drives the finished main screen
 * through the rest of its lifecycle. Settings and session counts live on the server that
 * AppRun.server() returns, and that server outlasts a single test, so a test that changes a
 * setting restores it in a finally block.
 */
package com.daltatro.etnamobile.android.signin;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.LoginActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.activity.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

import static com.daltatro.etnamobile.android.signin.AuthStepsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs around a session: switching the environment, the banners, signing out, the server ending it, leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Runs after every test and leaves the cleanup of the activities the test opened to AppRun.
     */
    @After
    public void close() {
        AppRun.closeActivities();
    }

    /** The main screen opens the login screen 1.5 s after it ends the session, and finishes: the host destroys it. */
    private static LoginActivity loginAfterSignOut(TabsSwipeActivity main) {
        // Each check of the condition moves the main looper's clock on by 100 ms, so the delayed
        // start can fire while waiting, and 15000 ms bounds the wait.
        AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(main).peekNextStartedActivity() != null;
        }, 15000);
        LoginActivity login = AppRun.next(main, LoginActivity.class, 1000);
        assertTrue(main.isFinishing());
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(main), "controller")).pause().stop().destroy();
        return login;
    }

    @Test
    public void environmentSwitchedFromMainScreenSignsIntoIt() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        // Signing in lands in the live environment, whose name the delay field shows.
        assertEquals("LIVE", text(main, R.id.delayField));
        main.findViewById(R.id.environmentSelectorRoot).performClick();
        RecyclerView others = main.findViewById(R.id.contentFooter).findViewById(R.id.dataList);
        // RecyclerView creates its rows only during a layout pass, so the list is measured and
        // laid out at exactly 500 by 500 pixels before getChildAt can return environment rows.
        int size = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        others.measure(size, size);
        others.layout(0, 0, 500, 500);
        // The test expects the paper environment in the last laid-out row.
        View paperRow = others.getChildAt(others.getChildCount() - 1);
        assertEquals("PAPER", AppRun.text(paperRow, R.id.anotherEnvironmentText));
        paperRow.findViewById(R.id.switchBtn).performClick();

        // Switching ends the current session, so the login screen opens and the same credentials
        // then sign into the chosen environment.
        LoginActivity login = loginAfterSignOut(main);
        AppRun.typeCredentials(login, "trader", "trader1");
        TabsSwipeActivity paper = AppRun.next(login, TabsSwipeActivity.class, 20000);
        AppRun.idle(2000);
        assertEquals("PAPER", text(paper, R.id.delayField));
    }

    @Test
    public void tradingBannerShownWhenSwitcherIsOff() throws Exception {
        // With the switcher off and banner type 2, the delay field shows the live banner string in
        // upper case and the layout has no environment selector.
        AppRun.server().setAppSetting("enableEnvironmentSwitcher", "false");
        AppRun.server().setAppSetting("quoteScreenBannerType", "2");
        try {
            TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
            assertEquals(main.getString(R.string.quotesLiveBannerMobile).toUpperCase(), text(main, R.id.delayField));
            assertNull(main.findViewById(R.id.environmentSelectorRoot));
        } finally {
            // Puts back the values that the other tests sign in with.
            AppRun.server().setAppSetting("enableEnvironmentSwitcher", "true");
            AppRun.server().setAppSetting("quoteScreenBannerType", "0");
        }
    }

    @Test
    public void signOutFromAccountMenuEndsSessionAndShowsEmptyLoginForm() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        StubServer server = AppRun.server();
        // Session count before signing out; afterwards the server must hold exactly one fewer.
        int sessions = server.sessions("trader");
        AppRun.selectTab(main, "Account");
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.LogoutButton, 0);
        LoginActivity login = loginAfterSignOut(main);
        assertTrue(AppRun.waitFor(() -> server.sessions("trader") == sessions - 1, 5000));
        // After signing out the login fields are visible and the user name field is empty.
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginControlsSection2).getVisibility());
        assertEquals("", text(login, R.id.LoginTextbox));
    }

    @Test
    public void expiredSessionSignsInAgain() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        // With true the server ends the session as expired, and the login screen then signs in
        // again by itself, so the server ends up holding exactly one session for the user.
        AppRun.server().endSessions("trader", true);
        LoginActivity login = loginAfterSignOut(main);
        AppRun.next(login, TabsSwipeActivity.class, 20000);
        assertEquals(1, AppRun.server().sessions("trader"));
    }

    @Test
    public void sessionClosedByServerReturnsToLoginForm() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        // With false the session is closed instead, and the login screen stays: the user name is
        // kept, the fields show, and no further activity is started.
        AppRun.server().endSessions("trader", false);
        LoginActivity login = loginAfterSignOut(main);
        // Gives any automatic sign-in two seconds to begin before the test checks that none did.
        AppRun.idle(2000);
        assertEquals("trader", text(login, R.id.LoginTextbox));
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginControlsSection2).getVisibility());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** Opened again from the launcher while signed in, the login screen hands straight on to the main screen. */
    @Test
    public void launchWhileSignedInOpensMainScreen() throws Exception {
        AppRun.signIn("trader", "trader1");
        // Only create() runs; the finish and the hand-over to the main screen must already have
        // happened there.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).create().get();
        assertTrue(again.isFinishing());
        assertEquals(TabsSwipeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backGoesToFirstTabThenTwiceLeavesTheApp() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        AppRun.selectTab(main, "Positions");
        // From a tab other than the first, the first back returns to tab 0.
        main.onBackPressed();
        assertEquals(0, AppRun.tabs(main).getSelectedTabPosition());
        // The next back only shows the exit toast and leaves the process alive; a third back kills
        // it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exitMessage), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void customSignUpLinkOpensInAppBrowser() throws Exception {
        // The environments array in this setting carries the sign-up address that the registration
        // button opens.
        AppRun.server().setAppSetting("customSignUpLinkSettings", "{\"environments\":[\"http://127.0.0.1:18080/web/signup\"]}");
        LoginActivity login = AppRun.loginScreen();
        login.findViewById(R.id.registrationBtn).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Resolving the intent against the manifest confirms that it goes to the app's own
        // WebViewActivity.
        ResolveInfo handler = login.getPackageManager().resolveActivity(intent, 0);
        assertEquals(WebViewActivity.class.getName(), handler.activityInfo.name);
        // setup() takes the browser activity through its startup, so its WebView has loaded the
        // address by the time the shadow reports it.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:18080/web/signup", shadowOf((android.webkit.WebView) web.findViewById(R.id.webInfoPlaceHolder)).getLastLoadedUrl());
    }
}
