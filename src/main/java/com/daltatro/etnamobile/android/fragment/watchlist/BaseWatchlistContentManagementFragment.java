/*
 * Lets a fragment search for securities and edit the current watch list, keeping the screen in
 * step with server responses. The constructor widens the response types the fragment handles to
 * include every watch-list response. Search actions go through the data processor; add and remove
 * set waitingForWatchListUpdate and send a request through DataManager. onMessageOk keeps a copy
 * of the current list in currentWatchList and passes it, with whether it may be changed, to the
 * subclass's setupWatchlistContentAdapter. After an add or delete response for the current list,
 * it compares the old and new security lists and shows a snackbar whose undo sends the opposite
 * requests.
 */
package com.daltatro.etnamobile.android.fragment.watchlist;

import android.content.DialogInterface;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.WatchlistSymbolOperation;
import com.daltatro.etnamobile.android.entities.responses.LongResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.WatchListResponse;
import com.daltatro.etnamobile.android.fragment.BaseSearchableFragment;
import com.daltatro.etnamobile.android.interfaces.DataProcessorEx;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.AddSymbolToWatchlistMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.DeleteSymbolFromWatchlistMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class BaseWatchlistContentManagementFragment extends BaseSearchableFragment {
    /**
     * Set only by this fragment's own add or remove, so that only the response to that request
     * shows the snackbar and toast. It is cleared only after they are shown.
     */
    private boolean waitingForWatchListUpdate;
    /**
     * Set only through setupCurrentWatchlist. It is null when there is no current list, and
     * checkWL then blocks add and remove.
     */
    protected WatchList currentWatchList;


    protected BaseWatchlistContentManagementFragment(List<ResponseType> responseTypes) {
        super(includeResponseTypes(responseTypes));
        waitingForWatchListUpdate = false;
    }


    /**
     * Appends to a new list, so the caller's list is left as it was. For the empty list from
     * WatchListEditorFragment the result is the six watch-list types in this order. Types already
     * in rt are not removed, so a type can appear twice.
     */
    private static List<ResponseType> includeResponseTypes(List<ResponseType> rt) {
        List<ResponseType> result = new ArrayList<>(rt);
        result.add(ResponseType.GET_WATCHLISTS);
        result.add(ResponseType.GET_CURRENT_WATCHLIST);
        result.add(ResponseType.ADD_SYMBOL_TO_WATCHLIST);
        result.add(ResponseType.DELETE_SYMBOL_FROM_WATCHLIST);
        result.add(ResponseType.DELETE_WATCHLIST);
        result.add(ResponseType.RENAME_WATCHLIST);
        return result;
    }

    @Override
    protected DataProcessorEx<Security> defineDataProcessor() {
        // Each operation calls its own handler; only adding also hides the search popup.
        return new DataProcessorEx<Security>() {
            @Override
            public Collection<Op> operations() {
                return Arrays.asList(Op.SECURITY_DETAILS, Op.SECURITY_SEARCH_NEXT, Op.SECURITY_CREATE_ALERT,
                        Op.SECURITY_TRADE, Op.SECURITY_ADD_TO_WATCHLIST, Op.SECURITY_REMOVE_FROM_WATCHLIST);
            }

            @Override
            public void processData(Op op, Security data) {
                switch (op) {
                    case SECURITY_DETAILS:
                        BaseWatchlistContentManagementFragment.this.processSearchResultActionSelect(data);
                        break;
                    case SECURITY_SEARCH_NEXT:
                        BaseWatchlistContentManagementFragment.this.processSearchResultActionNext(data);
                        break;
                    case SECURITY_CREATE_ALERT:
                        BaseWatchlistContentManagementFragment.this.processSearchResultCreateAlert(data);
                        break;
                    case SECURITY_TRADE:
                        BaseWatchlistContentManagementFragment.this.processSearchResultActionTrade(data);
                        break;
                    case SECURITY_ADD_TO_WATCHLIST:
                        BaseWatchlistContentManagementFragment.this.processSearchResultActionAddSecurityToWL(data);
                        BaseWatchlistContentManagementFragment.this.hidePopup();
                        break;
                    case SECURITY_REMOVE_FROM_WATCHLIST:
                        BaseWatchlistContentManagementFragment.this.processSearchResultActionRemoveSecurityFromWL(data);
                        break;
                }
            }
        };
    }


    /**
     * With no current list this only shows an alert. Otherwise it toggles the matching search
     * item's new flag, marks an update as pending, and asks DataManager to add the security.
     * currentWatchList changes only when the ADD_SYMBOL_TO_WATCHLIST response arrives.
     */
    protected void processSearchResultActionAddSecurityToWL(Security security) {
        if (!checkWL())
            return;

        setAutoCompleteSymbolsList(security);
        waitingForWatchListUpdate = true;
        DataManager.getInstance().addSecurityToWatchlist(currentWatchList, security);
    }


    /**
     * Mirrors the add path. currentWatchList changes only when the DELETE_SYMBOL_FROM_WATCHLIST
     * response arrives.
     */
    protected void processSearchResultActionRemoveSecurityFromWL(Security security) {
        if (!checkWL())
            return;

        setAutoCompleteSymbolsList(security);
        waitingForWatchListUpdate = true;
        DataManager.getInstance().removeSecurityFromWatchlist(currentWatchList, security);
    }


    @Override
    protected void onRequestDataAsync() {
        super.onRequestDataAsync();
        DataManager dm = DataManager.getInstance();
        // The answer comes back as GET_CURRENT_WATCHLIST and is applied through
        // setupCurrentWatchlist.
        dm.getmWatchlistData().requestCurrentWatchList(getContext());

    }


    @Override
    public void onMessageOk(Response aResponse) {
        super.onMessageOk(aResponse);

        switch (aResponse.getResponseType()) {
            case GET_WATCHLISTS: {
                @SuppressWarnings("unchecked")
                List<WatchList> availableWL = (List<WatchList>) aResponse.getResult();
                // With no watch lists at all, the current list is cleared at once; otherwise the
                // current list is requested again.
                if (availableWL.isEmpty())
                    setupCurrentWatchlist(null);
                else
                    DataManager.getInstance().getmWatchlistData().requestCurrentWatchList(getContext());
                break;
            }
            case GET_CURRENT_WATCHLIST: {
                setupCurrentWatchlist((WatchList) aResponse.getResult());
                break;
            }
            case DELETE_WATCHLIST: {
                // Reacts only when the deleted id is the current list's id. It clears the screen
                // and then asks which list is now current.
                if (currentWatchList != null && currentWatchList.getId() == ((LongResponse) aResponse).getResult()) {
                    setupCurrentWatchlist(null);
                    DataManager.getInstance().getmWatchlistData().requestCurrentWatchList(getContext());
                }
                break;
            }
            case ADD_SYMBOL_TO_WATCHLIST:
            // Both responses carry the whole updated list. The difference is computed with
            // removeAll, which uses WatchListSecurity.equals. Example: current [A, B] and response
            // [B, C] give added [C] and deleted [A]. The difference must be computed before
            // setupCurrentWatchlist replaces currentWatchList.
            case DELETE_SYMBOL_FROM_WATCHLIST: {
                final WatchList wlResponse = ((WatchListResponse) aResponse).getResult();
                if (currentWatchList != null && wlResponse != null && currentWatchList.getId() == wlResponse.getId()) {
                    List<WatchListSecurity> addedSyms = new ArrayList<>();
                    List<WatchListSecurity> deletedSyms = new ArrayList<>();
                    addedSyms.addAll(wlResponse.getSecurityList());
                    addedSyms.removeAll(currentWatchList.getSecurityList());

                    deletedSyms.addAll(currentWatchList.getSecurityList());
                    deletedSyms.removeAll(wlResponse.getSecurityList());

                    setupCurrentWatchlist(wlResponse);

                    // The snackbar and toast need an attached fragment. If the fragment is not
                    // attached, the pending flag stays set for a later response.
                    if (this.isAdded())
                        if (waitingForWatchListUpdate) {
                            AlertBuilder.showWatchListUpdatedSnackbar((BaseToolbarActivity) getActivity(), getView(), wlResponse, addedSyms, deletedSyms, new AlertBuilder.UndoModificationListener() {
                                @Override
                                public void onUndo(WatchList wlResponse, List<WatchListSecurity> addedSyms, List<WatchListSecurity> deletedSyms) {
                                    onUndoWatchListModifications(wlResponse, addedSyms, deletedSyms);
                                }
                            });
                            // The last argument is true when nothing was deleted, as after a plain
                            // addition.
                            AlertBuilder.showWatchListUpdatedToast((BaseToolbarActivity) getActivity(), wlResponse, deletedSyms.isEmpty());
                            waitingForWatchListUpdate = false;
                        }
                }
                break;
            }
            case RENAME_WATCHLIST: {
                // Matches by id and replaces the current list so the new name is shown.
                final WatchList wlResponse = (WatchList) aResponse.getResult();
                if (currentWatchList != null && currentWatchList.getId() == wlResponse.getId())
                    setupCurrentWatchlist(wlResponse);
                break;
            }
        }
    }


    /**
     * Stores a new WatchList built from wl rather than wl itself. canBeModified is false for null
     * or for a list whose modification is disallowed, and the same flag goes to both the content
     * adapter and the search adapter.
     */
    protected void setupCurrentWatchlist(WatchList wl) {
        if (wl == null)
            this.currentWatchList = null;
        else
            this.currentWatchList = new WatchList(wl);

        boolean canBeModified = currentWatchList != null && !currentWatchList.isModificationDisallowed();
        setupWatchlistContentAdapter(currentWatchList, canBeModified);
        searchAdapter.setModificationAllowed(canBeModified);
    }


    /**
     * Fills the subclass's view with wl's securities; wl may be null when no list exists.
     */
    protected abstract void setupWatchlistContentAdapter(WatchList wl, boolean isModificationAllowed);


    /**
     * Undoes a change by re-adding each deleted security and deleting each added one, one message
     * per security, all for wl's id with the session's ticket. These requests do not set
     * waitingForWatchListUpdate, so their responses show no further snackbar unless another action
     * has set it.
     */
    private void onUndoWatchListModifications(WatchList wl, List<WatchListSecurity> addedSyms, List<WatchListSecurity> deletedSyms) {
        String ticket = DataManager.getInstance().getmSessionData().getTicket();

        for (WatchListSecurity ad : deletedSyms) {
            DataManager dm = DataManager.getInstance();
            final WatchlistSymbolOperation op = new WatchlistSymbolOperation(ticket, wl.getId(), ad.getId());
            dm.sendMessage(new AddSymbolToWatchlistMessage(op));
        }

        for (WatchListSecurity del : addedSyms) {
            DataManager dm = DataManager.getInstance();
            final WatchlistSymbolOperation op = new WatchlistSymbolOperation(ticket, wl.getId(), del.getId());
            dm.sendMessage(new DeleteSymbolFromWatchlistMessage(op));
        }
    }


    /**
     * When there is no current list, shows an alert whose OK button gets a content description and
     * returns false.
     */
    private boolean checkWL() {
        if (currentWatchList == null) {
            alertDialog = AlertBuilder.createSimpleAlert(getActivity(), R.string.alertTitle, R.string.unExistingWatchList);
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
            return false;
        }
        else
            return true;
    }


    /**
     * Flips isNew on the first search item equal to security. The adapter is refreshed even when
     * no item matches.
     */
    private void setAutoCompleteSymbolsList(Security security) {
        for (int i = 0; i < searchAdapter.getCount(); i++) {
            Security s = searchAdapter.getItem(i);

            if (s.equals(security)) {
                s.setNew(!s.isNew());
                break;
            }
        }

        searchAdapter.notifyDataSetChanged();
    }
}
