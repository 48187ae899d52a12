/*
 * Shows one news item, passed in the "newsData" extra, in a WebView inside a toolbar activity. The
 * title is set from the item's key. The page body is chosen from a cached HTML preview, the
 * attachment URL or the inline content, and the activity is closed when none of these is usable.
 * When the attachment is a valid web URL, the toolbar gets a menu item that opens it in an
 * external browser, and the fragment handles no server responses.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.News;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.StyleUtil;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class NewsFragment extends BaseFragment {
    private static class ScreenViewHolder {
        private View progress;
        private WebView webView;

        private Toolbar toolbar;

        /**
         * The toolbar belongs to the activity rather than to the fragment layout, so it is looked
         * up through the activity.
         */
        public ScreenViewHolder(View parent, BaseToolbarActivity activity) {
            progress = parent.findViewById(R.id.pageProgress);
            webView = (WebView) parent.findViewById(R.id.webInfoPlaceHolder);
            toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        }
    }

    private ScreenViewHolder vh;

    public NewsFragment() {
        // The response-type list is empty, which matches the empty onMessageOk below.
        super(new ArrayList<>());
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_web_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        vh = new ScreenViewHolder(getView(), (BaseToolbarActivity) getActivity());

        Intent intent = getActivity().getIntent();
        // Without this extra, nothing is loaded, titled or logged.
        if (intent.hasExtra("newsData")) {
            BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
            News news = (News) intent.getSerializableExtra("newsData");
            // replace removes every occurrence of the suffix, not only a trailing one, and the
            // remaining text becomes the activity title.
            String sourceName = news.getKey().replace(".FXCM", "");
            activity.setTitle(sourceName);

            vh.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // The progress view is collapsed on both failure and page finish; a failure
                    // also shows the WebView's error description as a short toast.
                    StyleUtil.expandCollapseView(vh.progress, false);
                    Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    StyleUtil.expandCollapseView(vh.progress, false);
                }
            });

            // The attachment serves both as a URL and as the key of the cached preview, and the
            // preview lookup uses it even when it fails the URL check.
            String url = checkURLvalid(news) ? news.getAttachment() : null;
            String previewData = DataManager.getInstance().getmNewsData().getNewsPreviewHtml(news.getAttachment());
            String content = checkContentValid(news) ? news.getContent() : null;

            // Prefer the cached preview, then the attachment URL, then the inline content
            if (previewData != null) {
                // UTF-8 is set both as the WebView default and in the MIME type, so the HTML
                // string is read as UTF-8.
                vh.webView.getSettings().setDefaultTextEncodingName("utf-8");
                vh.webView.loadDataWithBaseURL(null, previewData, "text/html; charset=utf-8", "utf-8", null);
            } else if (url != null) {
                vh.webView.loadUrl(url);
            } else if (content != null) {
                vh.webView.getSettings().setDefaultTextEncodingName("utf-8");
                vh.webView.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null);
            } else {
                // finish does not return, so the toolbar code below still runs before the activity
                // closes.
                getActivity().finish();
            }

            // The toolbar is shared with the activity, so earlier menu items are removed before
            // the optional browser item is added.
            vh.toolbar.getMenu().clear();

            if (url != null) {
                vh.toolbar.inflateMenu(R.menu.open_in_browser_menu);

                final String finalUrl = url;
                vh.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the share item opens the URL, through an ACTION_VIEW chooser; the
                        // listener returns true for every item, which marks the click as handled.
                        if (item.getItemId() == R.id.menu_item_share) {
                            Intent sharingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                            startActivity(Intent.createChooser(sharingIntent, "Browser"));
                        }
                        return true;
                    }
                });
            }

            FlurryAgent.logEvent("News details screen was opened");
        }
    }

    private boolean checkURLvalid(News news) {
        // isEmpty is checked first, so a null attachment returns false before it reaches the
        // pattern, and matches requires the whole string to be a web URL.
        return !TextUtils.isEmpty(news.getAttachment()) && Patterns.WEB_URL.matcher(news.getAttachment()).matches();
    }

    private boolean checkContentValid(News news) {
        return !TextUtils.isEmpty(news.getContent());
    }

    @Override
    public void onMessageOk(Response response) {
    }
}
