/*
 * Shows the current watch list's securities in a RecyclerView whose rows can be dragged, with the
 * base class's search used to add securities. Content, empty-state text and whether editing is
 * allowed all come from setupWatchlistContentAdapter, which the base class calls on each
 * watch-list response. Quote subscription hooks do nothing here. When the current list is deleted,
 * the host activity is finished.
 */
package com.daltatro.etnamobile.android.fragment.watchlist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.QuoteScreenEditorActivity;
import com.daltatro.etnamobile.android.adapters.SymbolsLayoutAdapterEx;
import com.daltatro.etnamobile.android.adapters.helper.SimpleItemTouchHelperCallback;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.interfaces.DataProcessorEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class WatchListEditorFragment extends BaseWatchlistContentManagementFragment {

    /**
     * Built in onActivityCreated, because it looks up views through getView().
     */
    private ScreenViewHolder vh;

    private SymbolsLayoutAdapterEx adapter;
    private ItemTouchHelper mItemTouchHelper;
    private SimpleItemTouchHelperCallback callback;


    public WatchListEditorFragment() {
        // Adds no response types beyond the base class's watch-list types.
        super(new ArrayList<>());
    }


    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_watch_list, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: vh supplies the RecyclerView, and the callback needs the adapter. Swipe
        // starts off and is turned on later by setupWatchlistContentAdapter when modification is
        // allowed.
        vh = new ScreenViewHolder();
        // Starts empty and is filled when the current watch list arrives.
        adapter = new SymbolsLayoutAdapterEx(getActivity(), new ArrayList<>(), dataProcessor, false);
        callback = new SimpleItemTouchHelperCallback(adapter);
        callback.setItemViewSwipeEnabled(false);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(vh.recyclerView);
        initRecyclerView(vh.recyclerView, adapter);
    }


    @Override
    protected DataProcessorEx<Security> defineDataProcessor() {
        return new DataProcessorEx<Security>() {
            @Override
            public Collection<Op> operations() {
                // Narrows the base actions to next, add and remove; details, alert and trade are
                // not offered in the editor.
                return Arrays.asList(Op.SECURITY_SEARCH_NEXT, Op.SECURITY_ADD_TO_WATCHLIST, Op.SECURITY_REMOVE_FROM_WATCHLIST);
            }

            @Override
            public void processData(final Op op, Security data) {
                switch (op) {
                    // Next adds the selected security only when the search adapter allows changes;
                    // in that case it hides the popup and then runs the add case.
                    case SECURITY_SEARCH_NEXT:
                        if (!searchAdapter.isModificationAllowed())
                            break;
                        hidePopup();
                        // falls through to adding the security
                    case SECURITY_ADD_TO_WATCHLIST:
                        processSearchResultActionAddSecurityToWL(data);
                        hideKeyboard();
                        break;
                    case SECURITY_REMOVE_FROM_WATCHLIST:
                        processSearchResultActionRemoveSecurityFromWL(data);
                        break;
                }
            }
        };
    }


    @Override
    public void onMessageOk(Response aResponse) {
        super.onMessageOk(aResponse);

        switch (aResponse.getResponseType()) {
            // Runs after the base class has handled the deletion. A null current list means the
            // deleted list was the current one, or that no list was current, so the editor closes.
            case DELETE_WATCHLIST:
                if (currentWatchList == null) {
                    getActivity().finish();
                }
                break;
        }
    }


    @Override
    protected boolean isFragmentTabShowing() {
        // Assumes the host activity is a QuoteScreenEditorActivity.
        return ((QuoteScreenEditorActivity) getActivity()).isItemSelected(this);
    }


    @Override
    protected void onSubscribeToQuotesAsync() {
    }


    @Override
    protected void onUnsubscribeFromQuotesAsync() {
    }


    @Override
    protected void setupWatchlistContentAdapter(WatchList wl, boolean isModificationAllowed) {
        if (wl != null)
            adapter.update(wl.getSecurityList());
        else
            adapter.clearAndNotify();

        if (this.isAdded()) {
            vh.emptyMessageView.setText(getString((wl != null) ? R.string.wlEmptyMessage : R.string.wlAbsentMessage));
            vh.emptyMessageView.setVisibility(adapter.getDataList().isEmpty() ? View.VISIBLE : View.GONE);
        }
        adapter.setModificationAllowed(isModificationAllowed);
        callback.setItemViewSwipeEnabled(isModificationAllowed);
    }


    /**
     * Holds views from the layout inflated in onCreateView, so it must be built after that view
     * exists.
     */
    private class ScreenViewHolder {
        private RecyclerView recyclerView;
        private TextView emptyMessageView;

        public ScreenViewHolder() {
            this.recyclerView = (RecyclerView) getView().findViewById(R.id.dataList);
            this.emptyMessageView = (TextView) getView().findViewById(R.id.emptyWLLabel);
        }
    }
}
