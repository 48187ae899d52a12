/*
 * Signs in through AppRun against the local server and exercises the Account tab: streamed
 * balances, switching accounts, the settings screen and the feedback form, plus direct checks of
 * the balance and settings classes. Most screen tests find list rows by their label text through
 * row, then read or change the row's value view. Results are checked on screen, in
 * AccountInfoStoreManager's stored settings, or in what the server holds for a login (held). The
 * tall screen qualifier lets the long settings list lay out enough rows for these lookups. The
 * last two tests only start the server and sign in to nothing.
 */
package com.daltatro.etnamobile.android.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.activity.WebInfoActivity;
import com.daltatro.etnamobile.android.entities.AccountBalance;
import com.daltatro.etnamobile.android.entities.AccountBalance.AccountField;
import com.daltatro.etnamobile.android.entities.NotificationInfo;
import com.daltatro.etnamobile.android.entities.enums.LoginType;
import com.daltatro.etnamobile.android.entities.enums.NotificationChannelType;
import com.daltatro.etnamobile.android.entities.enums.NotificationEventType;
import com.daltatro.etnamobile.android.entities.enums.NotificationState;
import com.daltatro.etnamobile.android.entities.enums.Theme;
import com.daltatro.etnamobile.android.entities.enums.TraderAccountFieldType;
import com.daltatro.etnamobile.android.entities.settings.ExtendedUserSettings;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.fragment.account.AccountFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/** The Account tab, the settings it opens and the feedback form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class AccountTest {

    @After
    public void close() {
        AppRun.closeActivities();
    }

    @Test
    public void balancesStreamAndAccountSwitches() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        AppRun.selectTab(main, "Account");
        assertEquals("TERRY TRADER", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        ViewGroup list = AppRun.fragmentView(main, AccountFragment.class).findViewById(R.id.dataList);
        assertEquals("1001", value(list, "Account"));
        assertEquals("$100,000.00", value(list, "Cash"));
        // The first net liquidity text is kept, and the test waits up to 12 s for a different one,
        // which shows that a streamed update arrived.
        String netLiquidity = value(list, "Net liquidity");
        assertTrue("no streamed balance", AppRun.waitFor(() -> !value(list, "Net liquidity").equals(netLiquidity), 12000));

        // Clicking the Account row opens a list dialog. Picking item 1 switches to the second
        // account, which recreates the main screen, so the fragment must be looked up again on the
        // new activity.
        row(list, R.id.fieldName, "Account").performClick();
        ListView accounts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        accounts.performItemClick(accounts.getChildAt(1), 1, 1);
        TabsSwipeActivity recreated = recreated(main);
        ViewGroup switched = AppRun.fragmentView(recreated, AccountFragment.class).findViewById(R.id.dataList);
        assertTrue(AppRun.waitFor(() -> "1002".equals(value(switched, "Account")), 5000));
        assertEquals("$25,000.00", value(switched, "Cash"));
    }

    @Test
    public void tradingDefaultsAndSubscriptionsSavedOnBack() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        AppRun.selectTab(main, "Account");
        main.findViewById(R.id.settings).performClick();
        DetailsActivity settings = AppRun.next(main, DetailsActivity.class, 5000);
        ListView list = settings.findViewById(R.id.dataList);
        // A ListView creates children only for laid-out rows, so waiting for more than 30 means
        // the settings have loaded and the rows used below exist.
        assertTrue(AppRun.waitFor(() -> list.getChildCount() > 30, 5000));
        select(list, "Order type", "Limit");
        row(list, R.id.settingName, "Stocks").performClick();
        NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.numberSettingPicker);
        // setValueInternal is called with notify=true by reflection so that the picker fires its
        // change listener as a user scroll would. NumberPicker.setValue does not notify.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal", from(int.class, 250), from(boolean.class, true));
        ShadowDialog.getLatestDialog().dismiss();
        check(list, "Price alert");

        // Opening Other notifications starts a second settings screen. The first is paused and
        // stopped by hand through its controller, as it would be when covered; restart and resume
        // later bring it back as on return.
        row(list, R.id.settingName, "Other notifications").performClick();
        DetailsActivity other = AppRun.next(settings, DetailsActivity.class, 5000);
        ActivityController<?> covered = controller(settings).pause().stop();
        ListView others = other.findViewById(R.id.dataList);
        assertTrue(AppRun.waitFor(() -> others.getChildCount() == 16, 5000));
        check(others, "Price alert");
        other.onBackPressed();
        covered.restart().resume();
        AppRun.idle(500);
        // The 250 chosen before leaving must survive the stop and restart.
        assertEquals("250", AppRun.text(row(list, R.id.settingName, "Stocks"), R.id.numberValue));
        settings.onBackPressed();

        // Leaving with back is what saves. The server copy is polled because it arrives after
        // onBackPressed returns.
        assertTrue(AppRun.waitFor(() -> held("trader").getAsJsonObject("Settings").has("Instruments"), 5000));
        JsonObject stocks = held("trader").getAsJsonObject("Settings").getAsJsonObject("Instruments").getAsJsonObject("Stocks");
        assertEquals(250, stocks.get("Quantity").getAsInt());
        assertEquals("Limit", stocks.get("orderType").getAsString());
        JsonObject subscriptions = held("trader").getAsJsonObject("Notifications");
        // Subscriptions are keyed channel/event. The checkbox clicks above leave push price alerts
        // suspended, while SMS price alerts and push order execution stay active.
        assertEquals("suspended", subscriptions.get("Push/PriceAlert").getAsString());
        assertEquals("active", subscriptions.get("Sms/PriceAlert").getAsString());
        assertEquals("active", subscriptions.get("Push/OrderExecution").getAsString());
    }

    @Test
    public void themeAndLoginTypeKeptOnDeviceAndAboutShown() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        AppRun.selectTab(main, "Account");
        main.findViewById(R.id.settings).performClick();
        DetailsActivity settings = AppRun.next(main, DetailsActivity.class, 5000);
        ListView list = settings.findViewById(R.id.dataList);
        assertTrue(AppRun.waitFor(() -> list.getChildCount() > 30, 5000));
        assertEquals("3.23.25", AppRun.text(row(list, R.id.settingName, "Version"), R.id.textValue));
        // Privacy policy opens WebInfoActivity with the asset file name in the Info extra.
        row(list, R.id.settingName, "Privacy policy").performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("PrivacyPolicy.html", page.getStringExtra("Info"));

        select(list, "Login mode", LoginType.MANUAL);
        select(list, "Theme", Theme.White);
        settings.onBackPressed();
        // Robolectric does not pass results back to the caller by itself, so the settings screen's
        // result code is handed to main here. The theme change then has to recreate main.
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
        recreated(main);
        ExtendedUserSettings stored = AccountInfoStoreManager.getUserSettings();
        assertEquals(Theme.White, stored.getTheme());
        assertEquals(LoginType.MANUAL, stored.getLoginType());
        // Theme and login type stay on the device: the settings held by the server must not
        // contain the theme name.
        assertFalse(held("trader").getAsJsonObject("Settings").toString().contains("White"));
    }

    @Test
    public void feedbackSentWithScreenshot() throws Exception {
        DetailsActivity typed = feedbackForm();
        ((EditText) typed.findViewById(R.id.feedbackSubject)).setText("Charts");
        ((EditText) typed.findViewById(R.id.feedbackText)).setText("The day chart is slow");
        // Turning the device recreates the form, which keeps what was typed.
        typed.recreate();
        // recreate() builds a new activity instance, so the test waits until AppRun reports one
        // other than typed and goes on with that instance.
        assertTrue(AppRun.waitFor(() -> AppRun.current(DetailsActivity.class) != typed, 3000));
        DetailsActivity form = AppRun.current(DetailsActivity.class);
        attach(form);
        form.findViewById(R.id.doneBtn).performClick();
        assertTrue(AppRun.waitFor(form::isFinishing, 5000));
        // The server keeps feedback as an array. Its first entry is this submission, with
        // Attachments as a count.
        JsonObject sent = held("trader").getAsJsonArray("Feedback").get(0).getAsJsonObject();
        assertEquals("Charts", sent.get("Subject").getAsString());
        assertEquals("The day chart is slow", sent.get("Comment").getAsString());
        assertEquals(1, sent.get("Attachments").getAsInt());
    }

    /** At most five screenshots; marked ones are removed; an empty form is not sent. */
    @Test
    public void feedbackScreenshotRules() throws Exception {
        DetailsActivity form = feedbackForm();
        // Done on an empty form shows a dialog instead of sending; the dialog is dismissed before
        // going on.
        form.findViewById(R.id.doneBtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ViewGroup bar = form.findViewById(R.id.screenshotBar);
        // Six attachments are tried, but the bar holds five. At the limit the counter reads 0 and
        // Attach is disabled.
        for (int i = 0; i < 6; i++) {
            attach(form);
        }
        assertEquals(5, bar.getChildCount());
        assertEquals("0", AppRun.text(form.findViewById(R.id.screenshotBar).getRootView(), R.id.feedbackScreenshotsCounter));
        assertFalse(form.findViewById(R.id.feedbackAttachScreenshots).isEnabled());
        // Clicking two thumbnails marks them. Delete removes both, leaving 3 of 5, and Attach is
        // enabled again.
        bar.getChildAt(0).performClick();
        bar.getChildAt(1).performClick();
        form.findViewById(R.id.deleteBtn).performClick();
        assertEquals(3, bar.getChildCount());
        assertTrue(form.findViewById(R.id.feedbackAttachScreenshots).isEnabled());
        AppRun.idle(500);
        // Nothing was sent: after idling, the server's Feedback array is still empty.
        assertEquals(0, held("trader").getAsJsonArray("Feedback").size());
    }

    /** Balance fields the app derives: cash, day-trade buying power, stock maintenance margin. */
    @Test
    public void balanceDerivesFields() throws Exception {
        AppRun.server();
        AccountBalance balance = new AccountBalance();
        balance.setFields(new ArrayList<>(Arrays.asList(new AccountField(TraderAccountFieldType.availableCash, 500d),
                new AccountField(TraderAccountFieldType.dayTradingBuyingPower, 900d),
                new AccountField(TraderAccountFieldType.maintenanceMargin, 100d),
                new AccountField(TraderAccountFieldType.optionMaintenanceMargin, 40d))));
        // cash copies availableCash (500) and dayTradeBuyingPower copies dayTradingBuyingPower
        // (900). stockMaintenanceMargin is maintenanceMargin minus optionMaintenanceMargin: 100 -
        // 40 = 60.
        assertEquals(500d, field(balance, TraderAccountFieldType.cash));
        assertEquals(900d, field(balance, TraderAccountFieldType.dayTradeBuyingPower));
        assertEquals(60d, field(balance, TraderAccountFieldType.stockMaintenanceMargin));
    }

    /** Which settings count as changed, and how a confirmed subscription replaces its entry. */
    @Test
    public void changedSettingsAndSubscriptions() throws Exception {
        AppRun.server();
        ExtendedUserSettings saved = AccountInfoStoreManager.getUserSettings();
        saved.getNotificationSettings().update(Arrays.asList(info("Push", "PriceAlert", "active"), info("Sms", "PriceAlert", "active")));
        // A copy updated from the saved settings must compare as unchanged, both as user settings
        // and as subscriptions.
        ExtendedUserSettings edited = new ExtendedUserSettings(saved);
        edited.updateSettings(saved);
        assertFalse(new UserSettings(edited).checkDifference(saved));
        assertEquals(Collections.emptyList(), edited.getNotificationSettings().checkDifference(saved.getNotificationSettings()));

        // A theme change alone counts as no change in UserSettings' difference check; a change to
        // the stocks quantity does count.
        edited.setTheme(Theme.Olive);
        assertFalse(new UserSettings(edited).checkDifference(saved));
        edited.setStocks(saved.getStocks() + 1);
        assertTrue(new UserSettings(edited).checkDifference(saved));

        // Suspending the SMS price alert makes it the single changed entry. Once saved receives
        // the confirmed suspended entry, update replaces the existing one (the list stays at 2)
        // and the difference is empty.
        NotificationInfo sms = edited.getNotificationSettings().getBy(NotificationChannelType.Sms, NotificationEventType.PriceAlert);
        sms.setState(NotificationState.suspended);
        List<NotificationInfo> changed = edited.getNotificationSettings().checkDifference(saved.getNotificationSettings());
        assertEquals(Collections.singletonList(sms), changed);
        saved.getNotificationSettings().update(info("Sms", "PriceAlert", "suspended"));
        assertEquals(2, saved.getNotificationSettings().getNotificationInfoList().size());
        assertEquals(Collections.emptyList(), edited.getNotificationSettings().checkDifference(saved.getNotificationSettings()));
    }

    /**
     * Waits up to 3 s for a TabsSwipeActivity other than the given one and returns it. It fails if
     * the screen was not rebuilt.
     */
    private static TabsSwipeActivity recreated(TabsSwipeActivity main) {
        assertTrue("main screen not recreated", AppRun.waitFor(() -> AppRun.current(TabsSwipeActivity.class) != main, 3000));
        return AppRun.current(TabsSwipeActivity.class);
    }

    /**
     * Builds a subscription from JSON with the field names that NotificationInfo is read with. For
     * example, info("Sms", "PriceAlert", "active") reads channel Sms, notificationType PriceAlert
     * and state active.
     */
    private static NotificationInfo info(String channel, String event, String state) {
        return JsonUtils.readObject("{\"channel\":\"" + channel + "\",\"notificationType\":\"" + event + "\",\"state\":\"" + state + "\"}",
                NotificationInfo.class);
    }

    /**
     * Searches the fields linearly by type and returns the first match's value as an Object, so
     * assertEquals compares it with a boxed Double. It returns null if no field matches.
     */
    private static Object field(AccountBalance balance, TraderAccountFieldType name) {
        for (AccountField f : balance.getFields()) {
            if (f.getName() == name) {
                return f.getValue();
            }
        }
        return null;
    }

    /**
     * Signs in, opens the Account tab, clicks its feedback button, and returns the DetailsActivity
     * started for it.
     */
    private static DetailsActivity feedbackForm() throws Exception {
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        AppRun.selectTab(main, "Account");
        main.findViewById(R.id.feedback).performClick();
        return AppRun.next(main, DetailsActivity.class, 5000);
    }

    /** Picks a PNG in the chooser the Attach button opens. */
    private static void attach(DetailsActivity form) throws Exception {
        form.findViewById(R.id.feedbackAttachScreenshots).performClick();
        // The Attach click starts a picker for a result. The test answers it with RESULT_OK and a
        // file URI to a 40x30 PNG written in the cache directory.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        File png = File.createTempFile("shot", ".png", form.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /**
     * Wraps the server lookup's checked exception in an AssertionError so the helper can be called
     * inside waitFor lambdas.
     */
    private static JsonObject held(String login) {
        try {
            return AppRun.server().held(login);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the shadow's controller field by reflection, so the test can drive lifecycle steps of
     * an activity that AppRun.next returned.
     */
    private static ActivityController<?> controller(Activity activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }


    /**
     * Reads the fieldValue text of the row whose fieldName label matches.
     */
    private static String value(ViewGroup list, String name) {
        return AppRun.text(row(list, R.id.fieldName, name), R.id.fieldValue);
    }

    /**
     * Matches spinner items by toString, so both strings and enums such as Theme.White can be
     * passed. It selects the first match and idles so the selection listener runs; if nothing
     * matches, it fails.
     */
    private static void select(ListView list, String name, Object value) {
        Spinner spinner = row(list, R.id.settingName, name).findViewById(R.id.settingValue);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value.toString())) {
                spinner.setSelection(i);
                AppRun.idle(300);
                return;
            }
        }
        throw new AssertionError("no " + value + " for " + name);
    }

    private static void check(ListView list, String name) {
        row(list, R.id.settingName, name).findViewById(R.id.settingCheckBoxValue).performClick();
    }

    /**
     * Searches only the list's current children, so the row must be laid out. It returns the first
     * child whose label text equals name exactly.
     */
    private static View row(ViewGroup list, int labelId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(labelId);
            if (label != null && label.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
