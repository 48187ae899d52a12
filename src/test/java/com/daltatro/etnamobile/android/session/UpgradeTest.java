/*
 * Tests the forced upgrade path. Before the app starts, the server requires a newer client and
 * turns on the update tool; signing in then shows the upgrade alert, and accepting it makes the
 * app ask the DownloadManager for the update. The test does the download itself, broadcasts that
 * it is complete, and checks that no install screen is started.
 */
package com.daltatro.etnamobile.android.session;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.daltatro.etnamobile.android.AppRun;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @BeforeClass
    public static void serverAsksForNewerClient() throws Exception {
        // Set before the app starts, as when the app is opened and the server already asks for more.
        AppRun.server().setAppSetting("compatibleAndroidVersionCode", "63");
        AppRun.server().setAppSetting("enableTraderUpdateToolAndroid", "true");
    }

    @Test
    public void tooOldClientGetsUpgradeAlertAndDownloadsUpdateUpToSignatureCheck() throws Exception {
        // The storage permission is granted up front so that accepting the alert leads straight to
        // the download request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = AppRun.loginScreen();
        AppRun.typeCredentials(login, "trader", "trader1");
        String upgrade = login.getString(R.string.upgradeMessageMobile);
        // The wait polls until the latest dialog is both showing and has the upgrade message.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && upgrade.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()), 10000));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);

        // The host's DownloadManager: fetch what the app asked for into the place it named.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) login.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download request is expected.
        assertEquals(1, downloads.getRequestCount());
        // The shadow hands out requests by id only, so ids are tried upward from 0; the loop ends
        // because the request counted above exists.
        long id = 0;
        while (downloads.getRequest(id) == null) {
            id++;
        }
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals("http://127.0.0.1:18080/update/trader.apk", shadowOf(request).getUri().toString());
        // The file path is taken from the destination URI the app set, and its parent directories
        // are created so that the write below can succeed.
        File file = new File(Uri.parse(shadowOf(request).getDestination().toString()).getPath());
        file.getParentFile().mkdirs();
        // The bytes are fetched from the request's own URL and written to that destination, as the
        // download service would.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        // The completion broadcast carries the found id, so the app can match it to its request.
        login.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The stand-in's file is no package signed as this app: nothing is installed.
        assertTrue(AppRun.waitFor(login::isFinishing, 5000));
        // No next started activity means that no install screen was opened.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
