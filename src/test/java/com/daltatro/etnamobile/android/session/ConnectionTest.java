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

    @Test
    public void lostConnectionShowsOfflineAlertAndConnectingLabelUntilItIsBack() throws Exception {
        StubServer server = AppRun.server();
        TabsSwipeActivity main = AppRun.signIn("trader", "trader1");
        assertTrue(AppRun.waitFor(() -> server.openStreams() == 2, 10000));
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        Network wifi = manager.getAllNetworks()[0];
        NetworkInfo info = manager.getNetworkInfo(wifi);
        network.clearAllNetworks();
        server.dropStreams("/quotes");

        TextView label = main.findViewById(R.id.connectingLabel);
        assertTrue(AppRun.waitFor(() -> label.getVisibility() == View.VISIBLE, 5000));
        assertEquals(main.getString(R.string.quoteStreamerConnectingMobile), label.getText().toString());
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
        assertEquals(1, server.openStreams());

        network.addNetwork(wifi, info);
        assertTrue(AppRun.waitFor(() -> server.openStreams() == 2 && label.getVisibility() == View.GONE, 12000));
    }
}
