/*
 * Shows a configured web page inside the main tabs: the WebInfoTab from the fragment arguments
 * gives the link and a map of placeholders to replace in it. onActivityCreated sets up the WebView
 * and builds the final URL; requestData then shows the progress view and loads that URL if it is a
 * valid web address. The progress view is hidden when the page finishes, when loading fails, or at
 * once if the URL is invalid. Links carrying the external prefix open in a browser chooser, and
 * SSL errors show a dialog.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltatro.etnamobile.android.MainTabsConfig;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.utils.Logger;
import com.daltatro.etnamobile.android.utils.StyleUtil;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class MainTabWebFragment extends BaseDataFragment {
    private ScreenViewHolder vh;

    private MainTabsConfig.WebInfoTab webInfoTab;
    private String url;

    public MainTabWebFragment() {
        super(new ArrayList<ResponseType>());
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set before the view is created; a missing "webInfoTab" only leaves url
        // null, which later fails the validity check.
        webInfoTab = (MainTabsConfig.WebInfoTab) getArguments().getSerializable("webInfoTab");
        return inflater.inflate(R.layout.main_tab_web_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        vh = new ScreenViewHolder(getView());

        vh.webView.setWebChromeClient(new WebChromeClient());
        // JavaScript, app cache and DOM storage are enabled for pages that need them.
        vh.webView.getSettings().setJavaScriptEnabled(true);
        vh.webView.getSettings().setAppCacheEnabled(true);
        vh.webView.getSettings().setDomStorageEnabled(true);
        vh.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                StyleUtil.expandCollapseView(vh.progress, false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                StyleUtil.expandCollapseView(vh.progress, false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String externalUrlPattern = getContext().getString(R.string.web_view_external_prefix);

                // The prefix marks links meant for an outside browser; every occurrence of it is
                // stripped from the URL before it is opened.
                if (url.startsWith(externalUrlPattern)) {
                    // strip the external prefix and open the link in a browser
                    Uri webpage = Uri.parse(url.replace(externalUrlPattern, ""));

                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(Intent.createChooser(intent, "Browser"));
                    // Returning true stops the WebView from loading the link itself; false lets it
                    // load in place.
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                String message = "SSL Certificate error.";
                // Error types not listed keep the generic message; for SSL_EXPIRED the text reads
                // "The certificate has expired. The page cannot be loaded securely."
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
                message += " The page cannot be loaded securely.";

                dialog.setTitle("SSL Certificate Error");
                dialog.setMessage(message);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Both buttons cancel the request, so a page with a certificate error is
                        // never loaded.
                        handler.cancel();
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        handler.cancel();
                    }
                });
                dialog.show();
            }
        });

        if (webInfoTab != null) {
            url = webInfoTab.getLink();
            // Each formatter key found in the link is replaced by its value; keys with null values
            // stay in the URL. For a link ending "?acc={ACC}" and {ACC} mapped to 123, the URL
            // ends "?acc=123".
            for (String key : webInfoTab.getFormatters().keySet()) {
                String replaceValue = webInfoTab.getFormatters().get(key);
                if (replaceValue != null) {
                    url = url.replace(key, replaceValue);
                }
            }
        } else {
            Logger.printToLog(new Exception("MainTabWebFragment: no data to display"));
        }
    }

    private boolean checkURLvalid(final String urlString) {
        // Null or empty input returns false before the pattern check, so a missing tab never
        // reaches loadUrl.
        return !TextUtils.isEmpty(urlString) && Patterns.WEB_URL.matcher(urlString).matches();
    }

    private void requestDataInternal() {
        if (checkURLvalid(url)) {
            vh.webView.loadUrl(url);
        } else {
            // Without a load there is no finish or error callback, so the progress view has to be
            // hidden here.
            StyleUtil.expandCollapseView(vh.progress, false);
        }
    }

    @Override
    protected void requestData() {
        // show progress
        StyleUtil.expandCollapseView(vh.progress, true);
        requestDataInternal();
    }

    @Override
    public void onMessageOk(Response response) {
        // there is no data related must take in response
    }

    @Override
    protected void onRequestDataAsync() {
        // there is no async connection
    }

    @Override
    protected void onSubscribeToQuotesAsync() {
        // not used
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
        // not used
    }

    private static class ScreenViewHolder {
        private View    progress;
        private WebView webView;

        public ScreenViewHolder(View v) {
            progress = v.findViewById(R.id.pageProgress);
            webView = (WebView) v.findViewById(R.id.webInfoPlaceHolder);
        }
    }
}
