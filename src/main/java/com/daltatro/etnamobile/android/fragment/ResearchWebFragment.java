/*
 * Embeds a web research page for the security passed in the launching intent. onActivityCreated
 * configures a WebView, builds the page address from the tab configuration that
 * SecurityDetailsActivity returns for this fragment, and loads it only if it passes a URL check. A
 * WebViewClient hides the progress view when the page finishes or fails, showing the error text as
 * a toast on failure. The fragment takes no data responses and onMessageOk does nothing.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.SecurityDetailsTabsConfig;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.SecurityDetailsActivity;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.utils.StyleUtil;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ResearchWebFragment extends BaseFragment {

    private ScreenViewHolder vh;

    public ResearchWebFragment() {
        // An empty list, so no response types are given to the base class.
        super(new ArrayList<>());
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_info_tab_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        vh = new ScreenViewHolder(getView());
        Intent receivedIntent = getActivity().getIntent();
        // Without a selectedSecurity extra the WebView is left unconfigured and nothing loads.
        if (receivedIntent.hasExtra("selectedSecurity")) {
            final BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
            Security security = (Security) (receivedIntent.
                    getSerializableExtra("selectedSecurity"));

            vh.webView.getSettings().setJavaScriptEnabled(true);
            vh.webView.getSettings().setDomStorageEnabled(true);
            vh.webView.getSettings().setAppCacheEnabled(true);
            vh.webView.getSettings().setDomStorageEnabled(true);

            vh.webView.setWebChromeClient(new WebChromeClient());
            vh.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Hide the progress bar
                    StyleUtil.expandCollapseView(vh.progress, false);
                    // The activity was captured as a final local so this callback can still show
                    // the toast after onActivityCreated has returned.
                    Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Hide the progress bar
                    StyleUtil.expandCollapseView(vh.progress, false);
                }
            });
            // The cast requires the host to be a SecurityDetailsActivity.
            final SecurityDetailsTabsConfig.WebInfoTab webInfoTab = ((SecurityDetailsActivity) getActivity()).getCustomTabFor(this);
            if (webInfoTab != null) {
                // Each %symbol% placeholder is replaced by the symbol, so a link ending in
                // ?s=%symbol% becomes ?s=ABC for the symbol ABC.
                String address = webInfoTab.getLink().replace("%symbol%", security.getSymbol());
                // Empty addresses and addresses not matching Patterns.WEB_URL are skipped without
                // any message.
                if (checkURLvalid(address)) {
                    vh.webView.loadUrl(address);
                }
            } else {
                // A missing tab configuration is reported to Flurry as an error and nothing is
                // loaded.
                FlurryAgent.onError("ResearchWebFragment","getCustomTabFor returns null",new Exception("webInfoTab is null"));
            }
        }
    }

    @Override
    public void onMessageOk(Response result) {

    }

    private boolean checkURLvalid(String urlString) {

        // TextUtils.isEmpty also covers null, so the matcher is never handed null.
        return !TextUtils.isEmpty(urlString) && Patterns.WEB_URL.matcher(urlString).matches();
    }


    private static class ScreenViewHolder {
        private View progress;
        private WebView webView;

        public ScreenViewHolder(View view) {
            progress = view.findViewById(R.id.pageProgress);
            webView = (WebView) view.findViewById(R.id.webInfoPlaceHolder);
        }
    }
}
