/*
 * Shows a text banner in the quotes footer, chosen by the configured banner type. The banner is
 * refreshed when the activity is created, when a GET_USER_INFO response arrives and when the base
 * class calls subscribeToQuotes. The data request and unsubscribe hooks are all empty, so the
 * fragment loads no data of its own. setBannerView is static and takes the activity and field as
 * arguments, so it uses no fragment state.
 */
package com.daltatro.etnamobile.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class TradingBannerFragment extends BaseDataFragment {

    protected ScreenViewHolder vh;

    public TradingBannerFragment() {
        super(Arrays.asList(ResponseType.GET_USER_INFO));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.quotes_footer, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        vh = new ScreenViewHolder(getView());

        setTradingBanner();

    }

    protected void setTradingBanner() {
        // Skips the update when detached, since getActivity then returns null and there is no
        // activity to cast.
        if (isAdded()) {
            setBannerView((BaseToolbarActivity) getActivity(), vh.delayField);
        }
    }

    @Override
    public void onMessageOk(Response result) {
        super.onMessageOk(result);
        switch (result.getResponseType()) {
            case GET_USER_INFO:
                setTradingBanner();
                break;
        }
    }

    @Override
    protected void subscribeToQuotes() {
        setTradingBanner();
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void unsubscribeFromQuotes() {

    }

    @Override
    protected void onRequestDataAsync() {
    }

    @Override
    protected void onSubscribeToQuotesAsync() {

    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {

    }

    public static void setBannerView(BaseToolbarActivity activity, TextView field) {
        int bannerType =
                DataManager.getInstance().getApplicationConfigurator().getQuoteScreenBannerType();

        String bannerText = "";
        // Stays null except for type 2, so only that type changes the background.
        Integer bannerTextColor = null;

        // 1: delayed quotes text, 2: live quotes text, 3: current streaming address
        switch (bannerType) {
            case 1:
                bannerText = activity.getResources().getString(R.string.quotesBannerMobile);
                break;
            case 2:
                bannerText = activity.getResources().getString(R.string.quotesLiveBannerMobile);
                // The color is resolved from a theme attribute and is applied below as the field's
                // background, not its text color.
                bannerTextColor = activity.getColorById(R.attr.chart_ohlcFallColor);
                break;
            case 3:
                WebSocketSendingManager currentManager =
                        DataManager.getInstance().getStreamManagers().get(StreamerType.QUOTE_STREAMER);
                // Without a quote streamer the text stays empty and the banner is hidden.
                if (currentManager != null) {
                    bannerText = currentManager.getCurrentStreamingAddressDescription();
                }
                break;
        }
        if (bannerTextColor != null) {
            field.setBackgroundColor(bannerTextColor);
        }
        // Any type other than 1, 2 or 3 also leaves the text empty, which hides the field;
        // non-empty text is shown upper-cased.
        field.setText(bannerText.toUpperCase());
        field.setVisibility(bannerText.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public class ScreenViewHolder {

        public TextView delayField;

        public ScreenViewHolder(View view) {
            delayField = (TextView) view.findViewById(R.id.delayField);
        }
    }
}
