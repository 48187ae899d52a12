/*
 * Robolectric test of the extras that appear after sign-in: the rate-the-app dialog and a one-time
 * tutorial hint. The rate dialog's launch counter is stored in shared preferences and counted by
 * RateDialogUtil.init; launch() makes that count run again in the same process, and RateDialogTest
 * reuses it. The hint is found by scanning the window's decor view for a ShowcaseView.
 */
package com.daltatro.etnamobile.android.session;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.utils.RateDialogUtil;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    /**
     * Returns the first ShowcaseView among the decor view's direct children, or null when no hint
     * is on screen.
     */
    private static ShowcaseView hint(TabsSwipeActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ShowcaseView) {
                return (ShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** Counts a launch as a new process of the app does, from the stored counters. */
    static void launch(Application app) throws Exception {
        // RateDialogUtil keeps a private "initiated" flag on the object that init returns. Setting
        // it back to false by reflection makes the next init call redo its startup work, including
        // reading and updating the stored counters.
        Field initiated = RateDialogUtil.class.getDeclaredField("initiated");
        initiated.setAccessible(true);
        initiated.set(RateDialogUtil.init(app), false);
        RateDialogUtil.init(app);
    }

    @Test
    public void rateDialogAfterTenthLaunchAndTutorialHintShownOnce() throws Exception {
        StubServer server = AppRun.server();
        // Both app settings come from the server, and the dialog depends on them being on.
        server.setAppSetting("enableRateApp", "true");
        server.setAppSetting("enableWootric", "true");
        // Nine launches went before: this process counts the tenth as it starts.
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the counter of 9 is already stored when launch() reads
        // it and counts the tenth launch.
        app.getSharedPreferences("rate_app_data", 0).edit().putInt("launch_counter", 9).commit();
        launch(app);

        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(main.getString(R.string.rateDialogMessage, main.getString(R.string.applicationNameMobile)),
                ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the store page through a market: URI built from the package
        // name, as the next assertion checks.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(200);
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getData().toString());
        // Asking again after the user chose to rate shows no new dialog: the latest dialog is
        // still the same object.
        RateDialogUtil.checkAndShow(main);
        assertSame(rate, ShadowDialog.getLatestDialog());

        assertTrue(AppRun.waitFor(() -> hint(main) != null, 5000));
        ShowcaseView hint = hint(main);
        // A single ACTION_UP at (10, 10) is enough to dismiss the hint and remove it from the
        // decor view.
        hint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNull(hint(main));
        // Requesting the CREATE_WL showcase again after a hint was dismissed must add nothing,
        // even after 1500 ms of idling.
        TutorialManager.getInstance().showShowcase(main, TutorialManager.TutorialKey.CREATE_WL,
                new ViewTarget(R.id.WatchlistButton, main), R.string.noWLTitle, R.string.noWLMessage);
        AppRun.idle(1500);
        assertNull(hint(main));
    }
}
