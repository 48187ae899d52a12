/*
 * Robolectric tests that sign in against the stub server from AppRun.server() and then take the
 * connection away, checking what the user sees and how many streams the server holds open. The
 * first test clears every network and drops the quote stream, checks the connecting label and the
 * offline alert, and then restores the same network and waits for both streams to return. The
 * second gives the server a backup quote address, drops whichever address is in use, and checks
 * that the quote manager moves to the other one. Each test starts from a fresh sign-in because
 * activities are closed after it.
 */
package com.daltatro.etnamobile.android.session;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @After
    public void closeActivities() {
        // Runs after every test so that the next test's sign-in does not find screens left open.
        AppRun.closeActivities();
    }

    @Test
    public void lostConnectionShowsOfflineAlertAndConnectingLabelUntilItIsBack() throws Exception {
        StubServer server = AppRun.server();
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        // Two open streams after sign-in is the baseline; each later count is compared against it.
        assertTrue(AppRun.waitFor(() -> server.openStreams() == 2, 10000));
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        // The first network and its info are kept before clearing so that the same pair can be
        // added back once the offline checks are done.
        Network wifi = manager.getAllNetworks()[0];
        NetworkInfo info = manager.getNetworkInfo(wifi);
        // With no networks left the app sees no connectivity, and dropping "/quotes" on the server
        // lowers the stream count from 2 to 1.
        network.clearAllNetworks();
        server.dropStreams("/quotes");

        TextView label = main.findViewById(R.id.connectingLabel);
        assertTrue(AppRun.waitFor(() -> label.getVisibility() == View.VISIBLE, 5000));
        assertEquals(main.getString(R.string.quoteStreamerConnectingMobile), label.getText().toString());
        // Opening settings from the Account tab moves the user to DetailsActivity, and the offline
        // alert must still be shown on that new screen.
        AppRun.selectTab(main, "Account");
        main.getToolbar().getMenu().performIdentifierAction(R.id.settings, 0);
        AppRun.next(main, DetailsActivity.class, 5000);
        AppRun.idle(500);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(main.getString(R.string.offlineMessageMobile),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Offline, the streamer keeps polling every 5 s without connecting.
        AppRun.idle(6000);
        // 6000 ms covers more than one 5 s poll, so a count still at 1 shows that a poll has
        // passed without reopening the quote stream.
        assertEquals(1, server.openStreams());

        network.addNetwork(wifi, info);
        // The wait passes only when both the stream count is back at 2 and the label is hidden,
        // within 12 s.
        assertTrue(AppRun.waitFor(() -> server.openStreams() == 2 && label.getVisibility() == View.GONE, 12000));
    }

    /** A dropped quote stream reconnects to the other address the server gave. */
    @Test
    public void droppedStreamMovesToTheNextAddress() throws Exception {
        StubServer server = AppRun.server();
        // A backup address gives the quote stream a second place to connect; the finally block
        // clears it even when an assertion fails.
        server.setQuoteBackup("/backup");
        try {
            AppRun.signIn("trader", "trader1");
            assertTrue(AppRun.waitFor(() -> server.openStreams() == 2, 10000));
            WebSocketSendingManager quotes = DataManager.getInstance().getStreamManagers().get(StreamerType.QUOTE_STREAMER);
            String first = quotes.getCurrentStreamingAddressDescription();
            // The description "Quote" maps to the "/quotes" path and any other description to
            // "/backup", so the stream that is dropped is always the one in use.
            server.dropStreams("Quote".equals(first) ? "/quotes" : "/backup");
            // A changed description shows that the manager moved off the dropped address; the next
            // wait checks that it also connected there.
            assertTrue(AppRun.waitFor(() -> !first.equals(quotes.getCurrentStreamingAddressDescription()), 15000));
            assertTrue(AppRun.waitFor(() -> server.openStreams() == 2, 10000));
        } finally {
            server.setQuoteBackup(null);
        }
    }
}
