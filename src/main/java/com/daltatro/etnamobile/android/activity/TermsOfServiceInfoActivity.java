/*
 * Shows a terms-of-service agreement, carried in the launching intent's AuthResponse, as HTML in a
 * WebView with agree and disagree buttons. onCreate builds the view holder, fills the page,
 * stretches the WebView once it has a measured height, and wires the buttons; any failure there is
 * logged and the screen closes. Agreeing sends the agreement through DataManager and shows
 * progress. The ACCEPT_AGREEMENT reply then arrives either in onMessageOk, which closes the
 * screen, or in onMessageError, which only hides the progress. Disagreeing just finishes.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Agreement;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.AuthResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.Logger;
import com.daltatro.etnamobile.android.utils.StyleUtil;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;

public class TermsOfServiceInfoActivity extends HomeUpToolbarActivity {

    /**
     * Assigned first in onCreate, before the WebView client and button listeners that read its
     * views are attached.
     */
    private ScreenViewHolder vh;

    public TermsOfServiceInfoActivity() {
        // ACCEPT_AGREEMENT is the only response type listed, and it is the only one the message
        // callbacks below act on.
        super(R.layout.terms_of_service_layout, Arrays.asList(ResponseType.ACCEPT_AGREEMENT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            this.vh = new ScreenViewHolder();

            Intent intent = getIntent();
            // A missing extra or an object of another type throws here, as a null pointer or a
            // cast error; the outer catch turns that into a log entry and finish().
            AuthResponse authResponse = (AuthResponse) intent.getSerializableExtra("authResponse");
            final Agreement agreement = authResponse.getResult().getAgreement();

            // Null and empty text both hide the content section, but the WebView below is still
            // loaded with that text.
            boolean tosIsEmpty = agreement.getText() == null || agreement.getText().isEmpty();
            vh.contentSection.setVisibility(tosIsEmpty ? View.GONE : View.VISIBLE);

            // A non-empty message is shown as a separate alert on top of the agreement.
            if (agreement.getMessage() != null && !agreement.getMessage().isEmpty()) {
                AlertBuilder.createSimpleAlert(this, R.string.informationMobile, agreement.getMessage()).show();
            }

            // The encoding is set both as the default and in the MIME type passed to
            // loadDataWithBaseURL, so both paths read the HTML as UTF-8.
            vh.webView.getSettings().setDefaultTextEncodingName("utf-8");
            vh.webView.loadDataWithBaseURL(null, agreement.getText(), "text/html; charset=utf-8", "utf-8", null);

            vh.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation, including taps on links in the agreement, goes to
                    // openLinkInternally; returning true stops the WebView from loading it itself,
                    // so the agreement stays displayed.
                    openLinkInternally(TermsOfServiceInfoActivity.this, url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // StyleUtil.waitUntilMeasured calls back with the WebView, and its height at
                    // that point drives the resize.
                    StyleUtil.waitUntilMeasured(vh.webView, new StyleUtil.ViewMeasureListener() {
                        @Override
                        public void onViewMeasured(View v) {
                            int contentHeight = v.getHeight();

                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                            Display display = windowManager.getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int screenHeight = size.y;
                            windowManager.getDefaultDisplay().getMetrics(displaymetrics);
                            // Space left beside the toolbar and button bar: for a 1920 px screen,
                            // a 168 px toolbar and 200 px buttons with 24 px top and bottom
                            // padding, this is 1920-168-200-24-24 = 1504.
                            int availableSpace = screenHeight
                                    - getResources().getDimensionPixelSize(R.dimen.toolbarHeight)
                                    - vh.tosButtons.getHeight()
                                    - vh.tosButtons.getPaddingTop()
                                    - vh.tosButtons.getPaddingBottom();

                            // Only short content is stretched: with the numbers above, a 900 px
                            // page grows to 1504 px, while taller content keeps its own height.
                            if (contentHeight < availableSpace) {
                                v.getLayoutParams().height = availableSpace;
                                v.requestLayout();
                            }
                        }
                    });
                }
            });

            setTitle(agreement.getName());

            FlurryAgent.logEvent("Terms Of Service screen was opened");

            vh.agreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The reply to this request arrives later through onMessageOk or
                        // onMessageError as ACCEPT_AGREEMENT; a null pointer here is only logged,
                        // and no progress is shown.
                        DataManager.getInstance().sendAcceptAgreement(agreement);
                        showProgressDialog();
                    } catch (NullPointerException e) {
                        Logger.printToLog(e);
                    }
                }
            });
            vh.disagreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch (Exception e) {
            // Any setup failure closes the screen instead of leaving a half-filled agreement.
            Logger.printToLog(e);
            finish();
        }
    }

    @Override
    public void onMessageOk(Response response) {
        switch (response.getResponseType()) {
            case ACCEPT_AGREEMENT:
                // Hides the progress started by the agree click and closes the screen once
                // acceptance succeeds; other response types are ignored.
                hideAlert();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMessageError(Response response) {
        switch (response.getResponseType()) {
            case ACCEPT_AGREEMENT:
                // On failure the progress is hidden but the screen stays open; the return value
                // comes from the base class.
                hideAlert();
                break;
            default:
                break;
        }

        return super.onMessageError(response);
    }

    /**
     * Rewrites the link with FieldFormatUtil.buildLink and opens it with an ACTION_VIEW intent. If
     * the start throws, a marker exception and the cause are both logged, and the agreement stays
     * open.
     */
    private void openLinkInternally(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(FieldFormatUtil.buildLink(context, link)));

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.printToLog(new Exception("couldn't open link in agreement"));
            Logger.printToLog(e);
        }
    }

    /**
     * Each field calls findViewById when the holder is constructed, so it must be created after
     * the layout is in place; a view missing from the layout leaves its field null.
     */
    public class ScreenViewHolder {

        private View tosButtons = findViewById(R.id.tosButtons);
        private View contentSection = findViewById(R.id.contentSection);
        private WebView webView = (WebView) findViewById(R.id.tosWebInfo);
        private Button agreeBtn = (Button) findViewById(R.id.agreeBtn);
        private Button disagreeBtn = (Button) findViewById(R.id.disagreeBtn);
    }
}
