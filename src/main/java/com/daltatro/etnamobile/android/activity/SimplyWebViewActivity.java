/*
 * Shows one web page in a WebView; the address and title come from the intent that launched the
 * activity. onCreate strips a configured scheme prefix from the intent's data string and turns on
 * JavaScript, app cache and DOM storage. It installs a client that answers certificate errors with
 * a dialog. It loads the address only if the address passes a web-URL pattern check; otherwise, or
 * on any exception during setup, it logs the problem and finishes. The view holder must be built
 * after the layout is set, because it looks up the WebView when it is constructed.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.utils.Logger;

public class SimplyWebViewActivity extends AppCompatActivity {

    private ScreenViewHolder vh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.web_info_activity);

        try {
            // Must follow setContentView: the holder's field initializer runs findViewById, which
            // would return null before the layout exists.
            vh = new ScreenViewHolder();

            Intent intent = getIntent();

            String prefix = getString(R.string.web_view_intent_filter) + ":";
            String intentDataString = intent.getDataString();
            String title;
            if (intent.hasExtra("title")) {
                title = intent.getStringExtra("title");
            } else {
                // Without a title extra, the title is the text after the last slash. With no
                // slash, lastIndexOf gives -1, so the whole data string becomes the title. A null
                // data string throws here and is caught below, which finishes the activity.
                title = intentDataString.substring(intentDataString.lastIndexOf("/") + 1);
            }
            // Removes every occurrence of the scheme name plus colon, so a data string made of
            // that prefix followed by a web address leaves just the address.
            String url = intentDataString.replace(prefix, "");

            setTitle(title);
            final WebSettings webSettings = vh.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);

            vh.webView.setWebChromeClient(new WebChromeClient());
            vh.webView.setWebViewClient(new WebViewClient() {

                @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

                @Override public void onPageFinished(WebView view, String url) {
                }

                @Override public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SimplyWebViewActivity.this);
                    AlertDialog alertDialog = builder.create();
                    String message = "SSL Certificate error.";
                    // Primary error codes other than these four keep the generic message.
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_UNTRUSTED: message = "The certificate authority is not trusted."; break;
                        case SslError.SSL_EXPIRED : message = "The certificate has expired."; break;
                        case SslError.SSL_IDMISMATCH : message = "The certificate Hostname mismatch."; break;
                        case SslError.SSL_NOTYETVALID : message = "The certificate is not yet valid."; break;
                    }
                    message += " The page cannot be loaded securely.";

                    alertDialog.setTitle("SSL Certificate Error");
                    alertDialog.setMessage(message);
                    // Both buttons cancel the handler, so a page with a certificate error is never
                    // loaded, whichever button is pressed.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    alertDialog.show();
                }
            });

            if (checkURLvalid(url)) {
                vh.webView.loadUrl(url);
            } else {
                Logger.printToLog("URL: '" + url + "' is invalid");
                finish();
            }

        } catch (Exception e) {
            Logger.printToLog(e);
            finish();
        }
    }

    private boolean checkURLvalid(String url) {
        // Null or empty input fails at once; otherwise the whole string, not just a part of it,
        // must match the platform web-URL pattern.
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    public class ScreenViewHolder {
        private WebView webView = (WebView) findViewById(R.id.webInfoPlaceHolder);
    }
}
