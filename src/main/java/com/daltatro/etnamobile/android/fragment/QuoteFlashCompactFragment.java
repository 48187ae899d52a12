package com.daltatro.etnamobile.android.fragment;

/**
 * The copy of the last, change, bid and ask section that the quote screen shows in its collapsed
 * toolbar.
 */
public class QuoteFlashCompactFragment extends QuoteFlashFragmentEx {
}
