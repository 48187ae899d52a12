/*
 * Opens a web address from the launching intent's data inside an in-app WebView, or hands a .pdf
 * address to another app, and offers a toolbar item that reopens the page in an external browser.
 * onCreate strips the app's own scheme from the data string to get the URL, checks it, shows
 * progress and starts loading. The WebView client hides that progress when the page finishes or
 * fails, and turns SSL errors into a dialog that cancels the load. An invalid URL or any setup
 * failure is logged and closes the screen.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;

public class WebViewActivity extends HomeUpToolbarActivity {

    private ScreenViewHolder vh;
    final String pdfViewerUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=";

    public WebViewActivity() {
        // No response types are passed, and onMessageOk does nothing.
        super(R.layout.web_view_and_toolbar, new ArrayList<ResponseType>());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            this.vh = new ScreenViewHolder();

            Intent intent = getIntent();
            String hostBrowser = getString(R.string.web_view_intent_filter) + ":";
            String intentData = intent.getDataString();
            // Without a "title" extra, the title is the text after the last slash, so
            // ".../docs/guide.html" gives "guide.html"; a null data string throws here, and the
            // outer catch finishes the activity.
            String title = intent.hasExtra("title") ? intent.getStringExtra("title") : intentData.substring(intentData.lastIndexOf("/") + 1);
            final String url = intentData.replace(hostBrowser, "");

            setTitle(title);

            //Webview settings
            WebSettings webSetting = vh.webView.getSettings();
            // JavaScript, app cache and DOM storage are turned on for pages that rely on scripts
            // and local storage.
            webSetting.setJavaScriptEnabled(true);
            webSetting.setAppCacheEnabled(true);
            webSetting.setDomStorageEnabled(true);
            vh.webView.setWebChromeClient(new WebChromeClient());

            vh.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Both the load-failure path and the page-finished path call hideAlert, ending
                    // the progress shown before loadUrl.
                    hideAlert();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    hideAlert();
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                    AlertDialog dialog = builder.create();

                    String message = "SSL Certificate error.";
                    // Four known primary errors replace the generic text, any other keeps "SSL
                    // Certificate error.", and all get the suffix; SSL_EXPIRED, for example, gives
                    // "The certificate has expired. The page cannot be loaded."
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_UNTRUSTED:
                            message = "The certificate authority is not trusted.";
                            break;
                        case SslError.SSL_EXPIRED:
                            message = "The certificate has expired.";
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = "The certificate Hostname mismatch.";
                            break;
                        case SslError.SSL_NOTYETVALID:
                            message = "The certificate is not yet valid.";
                            break;
                    }
                    message += " The page cannot be loaded.";

                    dialog.setTitle("SSL Certificate Error");
                    dialog.setMessage(message);
                    // Both buttons cancel the handler, so whichever is chosen, the page does not
                    // load past a certificate error.
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                }
                            });
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                }
                            });
                    dialog.show();
                }
            });

            if (checkURLvalid(url)) {
                showProgressDialog();
                // PDF addresses are not shown in the WebView: they go to whatever app handles
                // ACTION_VIEW, and this screen finishes right away.
                if (url.endsWith(".pdf")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    finish();
                } else {
                    vh.webView.loadUrl(url);
                }

                // The menu is cleared before inflating, so only the open-in-browser menu remains;
                // its share item reopens the same URL through a chooser.
                vh.toolbar.getMenu().clear();
                vh.toolbar.inflateMenu(R.menu.open_in_browser_menu);
                vh.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_item_share) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(Intent.createChooser(intent, "Browser"));

                        }
                        // Every menu click is reported as handled, including items other than the
                        // share one.
                        return true;
                    }
                });
            } else {
                // A rejected URL, either empty or not matching Patterns.WEB_URL, is logged and
                // closes the screen without loading anything.
                Logger.printToLog("URL: '" + url + "' is invalid");
                finish();
            }
        } catch (Exception e) {
            Logger.printToLog(e);
            finish();
        }
    }

    private boolean checkURLvalid(String url) {
        // Null or empty input fails before the pattern is tried, and matches() requires the whole
        // string to fit the pattern, not just a part of it.
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    @Override
    public void onMessageOk(Response response) {

    }

    /**
     * Fields are looked up when the holder is constructed, so it is built only after
     * super.onCreate; a view absent from the layout leaves its field null.
     */
    public class ScreenViewHolder {
        private WebView webView = (WebView) findViewById(R.id.webInfoPlaceHolder);
        private Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    }
}
