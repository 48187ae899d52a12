package com.daltatro.etnamobile.android.fragment.watchlist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.adapters.BaseViewHolderAdapter;
import com.daltatro.etnamobile.android.adapters.WatchListViewHolderAdapter;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseDataFragment;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InputValidationManager;
import com.daltatro.etnamobile.android.textwatchers.SingleFieldValidator;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the user's watchlists and handles adding, renaming, deleting and selecting them. Row
 * actions from the adapter arrive through processData.
 */
public class WatchlistsFragment
extends BaseDataFragment
implements DataProcessor<WatchList> {
    private BaseViewHolderAdapter<WatchListViewHolderAdapter.WatchListViewHolder, WatchList> watchListAdapter;

    public WatchlistsFragment() {
        // These are the response types this fragment handles in onMessageOk and onMessageError.
        super(Arrays.asList(ResponseType.GET_WATCHLISTS, ResponseType.ADD_WATCHLIST, ResponseType.DELETE_WATCHLIST, ResponseType.RENAME_WATCHLIST));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.watchlists_layout, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.getActivity().setTitle(R.string.watchlistsMobile);
        FlurryAgent.logEvent("Watchlists screen was opened");
        // The adapter starts empty and is filled only when a GET_WATCHLISTS response arrives.
        this.watchListAdapter = new WatchListViewHolderAdapter(this.getActivity(), new ArrayList(), this);
        this.watchListAdapter.sort(new WatchList.DefaultOrderComparator());
        this.initRecyclerView(R.id.dataList, this.watchListAdapter);
        // Until the first list arrives the adapter is empty, so the no-data message is shown.
        this.updateNoDataMessage();
        this.getView().findViewById(R.id.AddWatchlistButton).setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                WatchlistsFragment.this.showAddNewWatchListDialog(new View.OnClickListener(){

                    public void onClick(@NotNull View view) {
                        // alertDialog is the dialog just built by showAddNewWatchListDialog. The
                        // views are looked up there, not in the fragment layout.
                        EditText editText = (EditText)WatchlistsFragment.this.alertDialog.findViewById(R.id.WatchlistNameTextbox);
                        TextView textView = (TextView)WatchlistsFragment.this.alertDialog.findViewById(R.id.errorEcho);
                        if (WatchlistsFragment.this.validateInput(editText, textView)) {
                            WatchlistsFragment.this.hideKeyboard(editText);
                            WatchlistsFragment.this.alertDialog.dismiss();
                            // The name is trimmed here, as it is in the validation checks. For
                            // example, "  Tech " is checked and sent as "Tech".
                            String string = editText.getText().toString().trim();
                            DataManager.getInstance().sendAddWatchlist(string);
                        }
                    }
                }, WatchlistsFragment.this.getString(R.string.newWatchList), "", R.string.createAndroid);
            }

        });
    }

    @Override
    public void onMessageOk(Response response) {
        // This closes the progress dialog that was opened for a delete before the response is
        // handled.
        this.hideAlert();
        super.onMessageOk(response);
        switch (response.getResponseType()) {
            default:
                break;
            case GET_WATCHLISTS:
                this.updateView((List)response.getResult());
                break;
            case DELETE_WATCHLIST:
            case ADD_WATCHLIST:
            case RENAME_WATCHLIST:
                // After any change the whole list is requested again, and the view is refreshed
                // from the next GET_WATCHLISTS response.
                DataManager.getInstance().getmWatchlistData().requestWatchLists();
                break;
        }
    }

    @Override
    protected void onRequestDataAsync() {
        DataManager.getInstance().getmWatchlistData().requestWatchLists();
    }

    @Override
    protected void onSubscribeToQuotesAsync() {
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
    }

    @Override
    public boolean onMessageError(Response response) {
        TraderException traderException = TraderException.getById(response.getExceptionCode());
        Integer n;
        switch (response.getResponseType()) {
            case DELETE_WATCHLIST:
                n = R.string.deleteWatchListErrorMobile;
                break;
            case ADD_WATCHLIST:
            case RENAME_WATCHLIST:
                // A failed add and a failed rename are both reported as a duplicate name.
                n = R.string.duplicateWatchListNameMobile;
                break;
            default:
                n = null;
                break;
        }
        // Response types without a message here fall through to the base handler. Returning true
        // marks the error as handled.
        if (n != null) {
            this.hideAlert();
            this.alertDialog = AlertBuilder.createSimpleAlert(this.getActivity(), this.getString(R.string.errorTitle, this.getString(R.string.applicationNameMobile)), this.getString(n.intValue()));
            this.alertDialog.show();
            // -1 is the positive button. This is set after show() so the button exists.
            this.alertDialog.getButton(-1).setContentDescription(this.getString(R.string.okMobile));
            return true;
        }
        return super.onMessageError(response);
    }

    @Override
    public void processData(Op op, final WatchList watchList) {
        if (op == Op.WATCHLIST_DELETE) {
            // This progress dialog stays open until hideAlert runs in onMessageOk or onMessageError.
            this.alertDialog = AlertBuilder.createProgressDialog(this.getActivity(), this.getString(R.string.wlDeletionSpinnerText));
            this.alertDialog.show();
            DataManager.getInstance().sendDeleteWatchlist(watchList);
            return;
        }
        if (op == Op.WATCHLIST_RENAME) {
            this.showAddNewWatchListDialog(new View.OnClickListener(){

                public void onClick(@NotNull View view) {
                    EditText editText = (EditText)WatchlistsFragment.this.alertDialog.findViewById(R.id.WatchlistNameTextbox);
                    TextView textView = (TextView)WatchlistsFragment.this.alertDialog.findViewById(R.id.errorEcho);
                    if (WatchlistsFragment.this.validateInput(editText, textView)) {
                        WatchlistsFragment.this.hideKeyboard(editText);
                        WatchlistsFragment.this.alertDialog.dismiss();
                        String string = editText.getText().toString().trim();
                        DataManager.getInstance().sendRenameWatchlist(watchList, string);
                    }
                }
            }, this.getString(R.string.renameWatchList), watchList.getName(), R.string.renameAndroid);
            return;
        }
        if (op == Op.WATCHLIST_SELECT) {
            DataManager.getInstance().getmWatchlistData().setCurrentWatchList(this.getContext(), watchList);
            // A null watchlist is still passed to setCurrentWatchList. The activity then finishes
            // with result 0 (canceled) instead of -1 (OK) with the id extra.
            if (watchList != null) {
                this.getActivity().setResult(-1, this.getActivity().getIntent().putExtra("selectedWatchlistId", watchList.getId()));
            } else {
                this.getActivity().setResult(0);
            }
            this.getActivity().finish();
        }
    }

    private boolean validateInput(EditText editText, TextView textView) {
        // Checks short-circuit in this order. isEmptyName must run first because it clears any old
        // error. The error of the first failing check is copied into the echo view.
        boolean bl = !(this.isEmptyName(editText) || this.isWithError(editText) || this.isDuplicatedName(editText));
        textView.setText(editText.getError());
        return bl;
    }

    private boolean isDuplicatedName(EditText editText) {
        // Comparison is exact and case-sensitive. Only the input is trimmed, not the stored names.
        if (this.watchListAdapter != null && !this.watchListAdapter.getDataList().isEmpty()) {
            String string = editText.getText().toString().trim();
            Iterator<WatchList> iterator = this.watchListAdapter.getDataList().iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().getName().equals(string)) continue;
                editText.setError(this.getString(R.string.duplicateWatchListNameMobile));
                return true;
            }
        }
        return false;
    }

    private boolean isEmptyName(EditText editText) {
        String string = editText.getText().toString().trim();
        // Setting a null error clears an error left by an earlier attempt.
        String string2 = string.isEmpty() ? this.getString(R.string.emptyName) : null;
        editText.setError(string2);
        return string.isEmpty();
    }

    /**
     * The listener handles the positive button, string2 is the title, string3 is the initial text
     * and n is the button label resource.
     */
    private void showAddNewWatchListDialog(View.OnClickListener onClickListener, String string2, String string3, int n) {
        View view = ((LayoutInflater)this.getActivity().getSystemService("layout_inflater")).inflate(R.layout.edit_text_layout, null);
        final EditText editText = (EditText)view.findViewById(R.id.WatchlistNameTextbox);
        editText.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.WATCHLIST_NAME, this.getString(R.string.watchlistNameError), this.getString(R.string.emptyField)));
        editText.setHint(R.string.newWatchListHint);
        editText.setText(string3);
        this.alertDialog = AlertBuilder.createAlertFromView(this.getActivity(), string2, view);
        // This is a placeholder listener that is replaced after show().
        this.alertDialog.setButton(-1, this.getString(n), new DialogInterface.OnClickListener(){

            public void onClick(@NotNull DialogInterface dialogInterface, int n) {
            }
        });
        this.alertDialog.setButton(-2, this.getString(android.R.string.cancel), new DialogInterface.OnClickListener(){

            public void onClick(@NotNull DialogInterface dialogInterface, int n) {
                WatchlistsFragment.this.hideKeyboard(editText);
            }
        });
        this.alertDialog.show();
        // The positive button's own listener replaces the default one so the dialog stays open on invalid input
        this.alertDialog.getButton(-1).setOnClickListener(onClickListener);
        this.alertDialog.getButton(-1).setContentDescription(this.getString(n));
        this.alertDialog.getButton(-2).setContentDescription(this.getString(R.string.cancelMobile));
        // The keyboard is shown only after the dialog is visible.
        this.showKeyboardDelayed(editText);
    }

    private void updateView(List<WatchList> list) {
        this.updateAdapter(this.watchListAdapter, list);
        this.updateNoDataMessage();
    }

    private void updateNoDataMessage() {
        // getView() is used only while the fragment is added.
        if (this.isAdded()) {
            View view = this.getView().findViewById(R.id.noDataMessage);
            boolean bl = this.watchListAdapter != null && !this.watchListAdapter.isEmpty();
            // 8 is GONE and 0 is VISIBLE, so the message shows only when the adapter is missing or
            // empty.
            view.setVisibility(bl ? 8 : 0);
        }
    }

}
