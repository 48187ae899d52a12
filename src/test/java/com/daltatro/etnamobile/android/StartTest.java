package com.daltatro.etnamobile.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.activity.LoginActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.entities.enums.LoginType;
import com.daltatro.etnamobile.android.entities.operations.RegistrationData;
import com.daltatro.etnamobile.android.entities.settings.ExtendedUserSettings;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.views.UpdateUserInfoAlert;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher, signing in, the session and the main screen (S1, S2, S12). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The app as launched again after a sign-in: the credentials it stored then are in its preferences. */
    public static class SignedInBefore extends TraderApplication {
        @Override
        public void onCreate() {
            AccountInfoStoreManager.loadEnvironments(this);
            AccountInfoStoreManager.saveAccountInfo(this, new RegistrationData(this, "trader", "trader1"));
            if (this instanceof SignedInBeforeWithManualLogin) {
                ExtendedUserSettings settings = AccountInfoStoreManager.getUserSettings();
                settings.setLoginType(LoginType.MANUAL);
                AccountInfoStoreManager.saveUserSettings(this, settings, AccountInfoStoreManager.getUserDefaultsEx());
            }
            super.onCreate();
        }
    }

    /** As above, with the manual login type chosen in the settings. */
    public static class SignedInBeforeWithManualLogin extends SignedInBefore {
    }

    /** The server listens before Robolectric creates the Application, which asks it for its address at once. */
    @BeforeClass
    public static void serverFirst() throws Exception {
        AppRun.server();
    }

    @After
    public void close() {
        AppRun.closeActivities();
    }

    /** S1: the launcher gets the service address and the app settings, and shows the form with the environments. */
    @Test
    public void launcherShowsLoginFormWithEnvironmentsAndServerSettings() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginControlsSection2).getVisibility());
        RadioGroup environments = login.findViewById(R.id.environmentSelector);
        assertEquals(2, environments.getChildCount());
        assertEquals("Live", ((RadioButton) environments.getChildAt(0)).getText().toString());
        assertEquals("Paper", ((RadioButton) environments.getChildAt(1)).getText().toString());
        assertTrue(((RadioButton) environments.getChildAt(0)).isChecked());
        assertEquals("Version: 3.23.25", AppRun.text(login.getWindow().getDecorView(), R.id.versionName));
        assertTrue(AppRun.waitFor(() -> DataManager.getInstance().getApplicationConfigurator().isPinEnabled(), 5000));
    }

    /** S2: a wrong password shows the server's text and keeps the form; the right one opens the main screen and is stored. */
    @Test
    public void wrongPasswordShowsServerErrorThenRightOneSignsIn() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        AppRun.typeCredentials(login, "trader", "wrong");
        // The progress dialog comes first; the error alert is the one with a message.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).length() > 0, 10000));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The user name or password is incorrect.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString().trim());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(AccountInfoStoreManager.isAccountInfoStored("Live"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppRun.typeCredentials(login, "trader", "trader1");
        AppRun.next(login, TabsSwipeActivity.class, 20000);
        assertEquals("trader", AccountInfoStoreManager.getRegistrationData("Live").getUserId());
    }

    /** S2: with stored credentials and the automatic login type the launcher signs in by itself. */
    @Test
    @Config(application = SignedInBefore.class)
    public void storedCredentialsSignInAtLaunch() throws Exception {
        int sessions = AppRun.server().sessions("trader");
        LoginActivity login = AppRun.loginScreen();
        assertEquals("trader", ((EditText) login.findViewById(R.id.LoginTextbox)).getText().toString());
        AppRun.next(login, TabsSwipeActivity.class, 20000);
        assertEquals(sessions + 1, AppRun.server().sessions("trader"));
    }

    /** S2: with the manual login type the stored credentials are neither filled in nor sent. */
    @Test
    @Config(application = SignedInBeforeWithManualLogin.class)
    public void manualLoginTypeWaitsForTheUser() throws Exception {
        int sessions = AppRun.server().sessions("trader");
        LoginActivity login = AppRun.loginScreen();
        AppRun.idle(1500);
        assertEquals("", ((EditText) login.findViewById(R.id.LoginTextbox)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginControlsSection2).getVisibility());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals(sessions, AppRun.server().sessions("trader"));
    }

    /** S12: user info, both stream sessions, the tabs of the server's mainScreens setting in its order. */
    @Test
    public void sessionOpensStreamsAndMainTabsFromSettings() throws Exception {
        StubServer server = AppRun.server();
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < AppRun.tabs(main).getTabCount(); i++) {
            titles.add(AppRun.tabs(main).getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Quotes", "Positions", "Orders", "Account", "Alerts", "Strategies"), titles);
        assertTrue(AppRun.waitFor(() -> server.openStreams() == 2
                && main.findViewById(R.id.connectingLabel).getVisibility() == View.GONE, 5000));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateUserInfoAlert);
        AppRun.selectTab(main, "Positions");
        assertEquals("Account: 1001", ((Toolbar) main.findViewById(R.id.toolbar)).getSubtitle().toString());
    }

    /** S12: a user without names is asked for them; both are required, and they go to the server. */
    @Test
    public void userWithoutNamesIsAskedForThem() throws Exception {
        StubServer server = AppRun.server();
        AppRun.signIn("noname", "noname1");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof UpdateUserInfoAlert && popup.isShowing());
        ((EditText) popup.findViewById(R.id.firstNameInput)).setText("Nina");
        popup.findViewById(R.id.submitInfoBtn).performClick();
        assertTrue(popup.isShowing());
        assertEquals(popup.getContext().getString(R.string.emptyField),
                ((EditText) popup.findViewById(R.id.lastNameInput)).getError().toString());

        ((EditText) popup.findViewById(R.id.lastNameInput)).setText("Nameless");
        popup.findViewById(R.id.submitInfoBtn).performClick();
        assertFalse(popup.isShowing());
        assertTrue(AppRun.waitFor(() -> "Nina Nameless".equals(server.userName("noname")), 5000));
        assertTrue(AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }
}
