/*
 * Shows an HTML file bundled in the app's assets, named by the intent's "Info" extra, in a WebView
 * under the privacy-policy title, and closes when the home button is pressed. A name that would
 * step out of the asset folder makes the screen finish before anything loads.
 */
package com.daltatro.etnamobile.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;

import com.daltatro.etnamobile.android.R;
import com.flurry.android.FlurryAgent;

public class WebInfoActivity extends Activity  {

    private static final String ASSETS_PATH = "file:///android_asset/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_info_activity);
        setTitle(R.string.privacyPolicyMobile);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        String infoFileName = intent.getStringExtra("Info");

        if (leavesAssetsFolder(infoFileName)) {
            finish();
            return;
        }

        WebView webView = (WebView) findViewById(R.id.webInfoPlaceHolder);
        webView.loadUrl(ASSETS_PATH + infoFileName);

        FlurryAgent.logEvent(infoFileName + " screen was opened");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True when any path segment is "..", checked after percent-decoding and turning backslashes
     * into slashes. For example, "a%2F..%5Cb" decodes to "a/..\b", becomes "a/../b" and is
     * rejected. A null name gives false.
     */
    private static boolean leavesAssetsFolder(String fileName) {
        if (fileName == null) {
            return false;
        }
        String decoded = Uri.decode(fileName).replace('\\', '/');
        for (String segment : decoded.split("/")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

}
