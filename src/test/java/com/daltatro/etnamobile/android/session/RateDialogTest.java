/*
 * Checks that the rate dialog also appears when enough days have passed since the first run, and
 * that choosing "later" closes it without bringing it back on the next check. The counters are
 * written to shared preferences and then counted through ExtrasTest.launch before the login screen
 * opens.
 */
package com.daltatro.etnamobile.android.session;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.activity.LoginActivity;
import com.daltatro.etnamobile.android.utils.RateDialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    @Test
    public void rateDialogAfterFiveDaysAndLaterPutsItOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One launch but a first run 6 × 24 × 3600 × 1000 = 518,400,000 ms ago, past five days, so
        // the elapsed time alone has to trigger the dialog.
        app.getSharedPreferences("rate_app_data", 0).edit().putInt("launch_counter", 1)
                .putLong("first_run_date", System.currentTimeMillis() - 6 * 24 * 3600 * 1000L).commit();
        ExtrasTest.launch(app);
        LoginActivity login = AppRun.loginScreen();
        RateDialogUtil.checkAndShow(login);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The neutral button puts the dialog off: it closes, and the next checkAndShow leaves the
        // same dialog as the latest, so no new one is created.
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppRun.idle(200);
        assertFalse(rate.isShowing());
        RateDialogUtil.checkAndShow(login);
        assertSame(rate, ShadowDialog.getLatestDialog());
    }
}
