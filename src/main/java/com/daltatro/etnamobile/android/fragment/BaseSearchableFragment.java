/*
 * Implements the shared symbol-search box for data fragments: typed text is debounced, sent to
 * DataManager as a symbol search, and the SEARCH_WATCHLIST_SYMBOL response fills a
 * BaseSearchAdapter drop-down under the search field. Picking a result is routed through a
 * DataProcessorEx whose operations() list decides which listeners are installed and where the
 * security goes: details, trade screen or a new alert. onActivityCreated must run first, because
 * it builds the processor, adapter, view wiring and timer that every later callback reads.
 * Subclasses supply their own response types and may override defineDataProcessor or the
 * processSearchResult* methods.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.activity.SecurityDetailsActivity;
import com.daltatro.etnamobile.android.activity.SessionActivity;
import com.daltatro.etnamobile.android.adapters.BaseSearchAdapter;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.SecurityArrayResponse;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.interfaces.DataProcessorEx;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.textwatchers.SearchTextWatcher;
import com.daltatro.etnamobile.android.views.EditTextWithClearOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class BaseSearchableFragment extends BaseDataFragment {
    private EditTextWithClearOption mAutoCompleteTextView;

    private String sCurrentSearch;

    protected BaseSearchAdapter searchAdapter;

    private CountDownTimer searchTimer;

    /**
     * Response types that the fragment handles,
     * so we add the search response type to them
     * @param responseTypes types of responses for super class
     */
    private static List<ResponseType> includeResponseTypes(List<ResponseType> responseTypes) {
        // The caller's list is copied before the search type is added, so the list passed in is
        // never changed; if it already holds SEARCH_WATCHLIST_SYMBOL, the type appears twice.
        List<ResponseType> includeTypes = new ArrayList<>(responseTypes);

        includeTypes.add(ResponseType.SEARCH_WATCHLIST_SYMBOL);

        return includeTypes;

    }

    protected DataProcessorEx<Security> dataProcessor;

    /**
     * Every subclass gets search responses delivered without listing SEARCH_WATCHLIST_SYMBOL
     * itself.
     */
    protected BaseSearchableFragment(List<ResponseType> responseTypes) {
        super(includeResponseTypes(responseTypes));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the adapter takes the processor, and setupAutoComplete reads both the
        // adapter and the processor's operations().
        dataProcessor = defineDataProcessor();
        searchAdapter = new BaseSearchAdapter(getActivity(), dataProcessor, DataManager.getInstance().getApplicationConfigurator());
        setupAutoComplete();
        // Works as a debounce: the single tick is empty and onFinish fires 500 ms after the last
        // start(). Typing "A" then "AP" within 300 ms restarts the timer, so only "AP" is
        // searched. sCurrentSearch is read when the timer ends, not when it starts.
        searchTimer = new CountDownTimer(500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The loading indicator turned on here is turned off in onMessageOk when the
                // search response comes back.
                mAutoCompleteTextView.setLoading(true);
                DataManager.getInstance().searchSymbol(sCurrentSearch);
            }
        };
    }

    protected DataProcessorEx<Security> defineDataProcessor() {
        return new DataProcessorEx<Security>() {
            @Override
            public Collection<Op> operations() {
                // The default handles four operations; a subclass that returns a shorter list also
                // loses the matching listeners in setupAutoComplete.
                return Arrays.asList(Op.SECURITY_DETAILS, Op.SECURITY_SEARCH_NEXT, Op.SECURITY_CREATE_ALERT, Op.SECURITY_TRADE);
            }

            @Override
            public void processData(Op operation, Security data) {
                switch (operation) {
                    case SECURITY_DETAILS:
                        processSearchResultActionSelect(data);
                        break;
                    case SECURITY_SEARCH_NEXT:
                        processSearchResultActionNext(data);
                        break;
                    case SECURITY_CREATE_ALERT:
                        processSearchResultCreateAlert(data);
                        break;
                    case SECURITY_TRADE:
                        processSearchResultActionTrade(data);
                }
            }
        };
    }

    private void setupAutoComplete() {
        mAutoCompleteTextView = (EditTextWithClearOption)getView().findViewById(R.id.searchView);

        searchAdapter.setNotifyOnChange(true);

        mAutoCompleteTextView.setHint(R.string.enterSymbolHintMobile);

        mAutoCompleteTextView.setAdapter(searchAdapter);

        // Any focus change, gained or lost, closes the drop-down and clears the typed text.
        mAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hidePopup();
            }
        });

        mAutoCompleteTextView.addTextChangedListener(new SearchTextWatcher(searchAdapter, 1, new SearchTextWatcher.TextProcessor() {
            @Override
            public void processText(String query) {
                // Repeating the same query does not restart the timer, so an unchanged query is
                // never searched again.
                if ((sCurrentSearch == null) || (!sCurrentSearch.equals(query))) {
                    sCurrentSearch = query;
                    searchTimer.cancel();
                    searchTimer.start();
                }
            }

            @Override
            public void onInputEmptiness() {
                // Clearing the field resets the last query and stops any pending search, so
                // retyping the same text later still triggers a new search.
                sCurrentSearch = null;
                searchTimer.cancel();
            }
        }));

        if (dataProcessor.operations().contains(Op.SECURITY_DETAILS)) {
            mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the view's adapter, so it is whatever BaseSearchAdapter
                    // holds at that position.
                    Security selectedSecurity = (Security) parent.getAdapter().getItem(position);
                    dataProcessor.processData(Op.SECURITY_DETAILS, selectedSecurity);
                }
            });
        }

        if (dataProcessor.operations().contains(Op.SECURITY_SEARCH_NEXT)) {
            mAutoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            mAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Accepts both the IME "next" action and a hardware Enter key; the first
                    // result in the adapter is taken as the choice.
                    if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        if (searchAdapter != null && !searchAdapter.isEmpty()) {
                            dataProcessor.processData(Op.SECURITY_SEARCH_NEXT, searchAdapter.getItem(0));
                        }
                        // The action is consumed even when there are no results, so the keyboard
                        // does not move focus.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    protected void hidePopup() {
        if (mAutoCompleteTextView != null) {
            mAutoCompleteTextView.dismissDropDown();
            // Clearing the text also drops the current query shown in the field; the drop-down is
            // dismissed before this.
            mAutoCompleteTextView.getText().clear();
            hideKeyboard(mAutoCompleteTextView);
        }
    }

    protected void updateSearchSymbolList(List<WatchListSecurity> list) {
        // The adapter is rebuilt, re-filtered against the current text, and then the drop-down is
        // opened to show the new results.
        searchAdapter.clear();
        searchAdapter.addAll(list);
        searchAdapter.getFilter().filter(mAutoCompleteTextView.getText());
        searchAdapter.notifyDataSetChanged();
        mAutoCompleteTextView.showDropDown();
    }

    @Override
    public void onPause() {
        hidePopup();
        super.onPause();
    }

    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);
        switch (response.getResponseType()) {
            case SEARCH_WATCHLIST_SYMBOL:
                // Results are shown only while this fragment's tab is visible, but the loading
                // indicator is cleared in either case.
                if (isFragmentTabShowing()) {
                    // The raw List cast lets the Security results be passed where
                    // WatchListSecurity items are expected.
                    updateSearchSymbolList((List) ((SecurityArrayResponse) response).getResult());
                }
                mAutoCompleteTextView.setLoading(false);
                break;
            default:
                break;
        }
    }

    protected void hideKeyboard() {
        hideKeyboard(mAutoCompleteTextView);
    }

    @Override
    protected void onRequestDataAsync() {
        //intentionally made empty
    }

    /**
     * The chosen security goes to the details screen under the "selectedSecurity" extra.
     */
    protected void processSearchResultActionSelect(Security selectedSecurity) {
        hidePopup();
        startActivity(new Intent(getActivity(), SecurityDetailsActivity.class).putExtra("selectedSecurity", selectedSecurity));
    }

    /**
     * By default, "next" from the keyboard behaves the same as selecting the first result.
     */
    protected void processSearchResultActionNext(Security selectedSecurity) {
        processSearchResultActionSelect(selectedSecurity);
    }

    protected void processSearchResultActionTrade(Security selectedSecurity) {
        hidePopup();
        // The quote details host opens the trade fragment, named by the "fragmentClassData" extra,
        // for the chosen security.
        startActivity(new Intent(getActivity(), QuoteDetailsActivity.class)
                .putExtra("fragmentClassData", TradeFragment.class)
                .putExtra("selectedSecurity", selectedSecurity));
    }

    protected void processSearchResultCreateAlert(Security selectedSecurity) {
        hidePopup();
        ((SessionActivity) getActivity()).createAlertFor(selectedSecurity);
    }
}
