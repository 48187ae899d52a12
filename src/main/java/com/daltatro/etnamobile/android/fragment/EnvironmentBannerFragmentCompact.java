package com.daltatro.etnamobile.android.fragment;

import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;

/**
 * Footer of the trade screens naming the active environment, without the environment switcher.
 */
public class EnvironmentBannerFragmentCompact extends TradingBannerFragment {

    @Override
    protected void setTradingBanner() {
        if (isAdded()) {
            EnvironmentBannerFragment.setBannerView((BaseToolbarActivity) getActivity(), vh.delayField);
        }
    }
}
