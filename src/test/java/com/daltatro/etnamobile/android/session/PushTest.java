/*
 * Signs in, then checks that the OneSignal player id stored on the device is registered with the
 * server under the login. It delivers a notification through OneSignal and reads the resulting
 * toast, then signs out and checks that the server's list of ids is empty before the login screen
 * returns.
 */
package com.daltatro.etnamobile.android.session;

import android.os.Looper;
import android.view.View;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.LoginActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void playerIdRegisteredNotificationShownAndIdRemovedOnSignOut() throws Exception {
        StubServer server = AppRun.server();
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        String playerId = AccountInfoStoreManager.loadOsPlayerId(main);
        // Comparing with a one-element list requires exactly one registered id, and it must be the
        // one stored locally.
        assertTrue(AppRun.waitFor(() -> server.playerIds("trader").equals(Arrays.asList(playerId)), 5000));

        OneSignal.deliver(new OSNotification("Order filled", "Bought 10 AAPL at 150.00"));
        assertTrue(AppRun.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        // The toast uses a custom view, so the title and the body are read from its own text
        // views.
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("Order filled", AppRun.text(toast, R.id.text));
        assertEquals("Bought 10 AAPL at 150.00", AppRun.text(toast, R.id.orderQtySideTypePrice));

        AppRun.selectTab(main, "Account");
        main.getToolbar().getMenu().performIdentifierAction(R.id.LogoutButton, 0);
        assertTrue(AppRun.waitFor(() -> server.playerIds("trader").isEmpty(), 5000));
        // Idling the main looper for 1500 ms lets the sign-out navigation run before waiting for
        // LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        AppRun.next(main, LoginActivity.class, 5000);
    }
}
