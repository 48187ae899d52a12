package com.daltatro.etnamobile.android.fragment;

/**
 * Footer of the quote screens: the quotes banner (delayed, live or streaming address) that
 * TradingBannerFragment draws.
 */
public class QuotesBannerFragment extends TradingBannerFragment {
}
