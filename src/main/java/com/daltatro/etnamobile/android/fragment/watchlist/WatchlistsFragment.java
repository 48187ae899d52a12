/*
 * Shows the user's watchlists in a recycler list and lets them add, rename, delete or pick one.
 * Every change is sent through DataManager. When an ADD, RENAME or DELETE reply succeeds, the
 * fragment requests the whole list again, so the adapter is refilled only from a GET_WATCHLISTS
 * reply. Name entry, error alerts and the deletion progress dialog all use the inherited
 * alertDialog field, so opening one replaces whatever it held. Row actions reach processData
 * because the adapter is built with this fragment as its DataProcessor, and picking a watchlist
 * ends the host activity with a result.
 */
package com.daltatro.etnamobile.android.fragment.watchlist;

import android.app.Activity;
import android.content.Context;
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

public class WatchlistsFragment
extends BaseDataFragment
implements DataProcessor<WatchList> {
    /**
     * Created in onActivityCreated; isDuplicatedName and updateNoDataMessage treat a null adapter
     * as having no watchlists.
     */
    private BaseViewHolderAdapter<WatchListViewHolderAdapter.WatchListViewHolder, WatchList> watchListAdapter;

    public WatchlistsFragment() {
        // Gives the base class the four response types that onMessageOk and onMessageError switch
        // on.
        super(Arrays.asList(ResponseType.GET_WATCHLISTS, ResponseType.ADD_WATCHLIST, ResponseType.DELETE_WATCHLIST, ResponseType.RENAME_WATCHLIST));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.watchlists_layout, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.getActivity().setTitle(R.string.watchlistsMobile);
        FlurryAgent.logEvent("Watchlists screen was opened");
        // Starts empty, and rows arrive only through updateView after a GET_WATCHLISTS reply.
        // Passing this as the processor routes the row delete, rename and select actions to
        // processData.
        this.watchListAdapter = new WatchListViewHolderAdapter(this.getActivity(), new ArrayList(), this);
        this.watchListAdapter.sort(new WatchList.DefaultOrderComparator());
        this.initRecyclerView(R.id.dataList, this.watchListAdapter);
        // With the adapter still empty, this makes the no-data message visible until watchlists
        // load.
        this.updateNoDataMessage();
        this.getView().findViewById(R.id.AddWatchlistButton).setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                WatchlistsFragment.this.showAddNewWatchListDialog(new View.OnClickListener(){

                    public void onClick(@NotNull View view) {
                        // The field is read from alertDialog at click time, when it holds the
                        // dialog opened just below. If validation fails, nothing is sent and the
                        // dialog stays open with the error shown.
                        EditText editText = (EditText)WatchlistsFragment.this.alertDialog.findViewById(R.id.WatchlistNameTextbox);
                        TextView textView = (TextView)WatchlistsFragment.this.alertDialog.findViewById(R.id.errorEcho);
                        if (WatchlistsFragment.this.validateInput(editText, textView)) {
                            WatchlistsFragment.this.hideKeyboard(editText);
                            WatchlistsFragment.this.alertDialog.dismiss();
                            String name = editText.getText().toString().trim();
                            // The trimmed name is sent, so "  Tech " goes out as "Tech"; the list
                            // is reloaded after the ADD_WATCHLIST reply.
                            DataManager.getInstance().sendAddWatchlist(name);
                        }
                    }
                }, WatchlistsFragment.this.getString(R.string.newWatchList), "", R.string.createAndroid);
            }

        });
    }

    @Override
    public void onMessageOk(Response response) {
        // Closes any open dialog first, such as the deletion progress dialog, before the base
        // class handles the reply.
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
                // Rather than editing the adapter locally, a successful change triggers a fresh
                // request whose GET_WATCHLISTS reply refills the list through updateView.
                DataManager.getInstance().getmWatchlistData().requestWatchLists();
                break;
        }
    }

    @Override
    protected void onRequestDataAsync() {
        DataManager.getInstance().getmWatchlistData().requestWatchLists();
    }

    /**
     * Left empty, together with the unsubscribe hook, because this screen lists watchlists and
     * subscribes to no quotes.
     */
    @Override
    protected void onSubscribeToQuotesAsync() {
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
    }

    @Override
    public boolean onMessageError(Response response) {
        TraderException traderException = TraderException.getById(response.getExceptionCode());
        Integer messageId;
        // ADD and RENAME failures both show the duplicate-name text whatever the exception code;
        // any other response type is passed to the base class.
        switch (response.getResponseType()) {
            case DELETE_WATCHLIST:
                messageId = R.string.deleteWatchListErrorMobile;
                break;
            case ADD_WATCHLIST:
            case RENAME_WATCHLIST:
                messageId = R.string.duplicateWatchListNameMobile;
                break;
            default:
                messageId = null;
                break;
        }
        if (messageId != null) {
            // Any open dialog, including the deletion progress dialog, is closed before the error
            // alert takes over alertDialog.
            this.hideAlert();
            this.alertDialog = AlertBuilder.createSimpleAlert(this.getActivity(), this.getString(R.string.errorTitle, this.getString(R.string.applicationNameMobile)), this.getString(messageId.intValue()));
            this.alertDialog.show();
            // This is set after show() so the button exists.
            this.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(this.getString(R.string.okMobile));
            // For these three response types super.onMessageError is not called.
            return true;
        }
        return super.onMessageError(response);
    }

    @Override
    public void processData(Op op, final WatchList watchList) {
        // The row is not removed here; it disappears only when the DELETE_WATCHLIST reply triggers
        // a reload.
        if (op == Op.WATCHLIST_DELETE) {
            // This progress dialog stays open until hideAlert runs in onMessageOk or onMessageError.
            this.alertDialog = AlertBuilder.createProgressDialog(this.getActivity(), this.getString(R.string.wlDeletionSpinnerText));
            this.alertDialog.show();
            DataManager.getInstance().sendDeleteWatchlist(watchList);
            return;
        }
        if (op == Op.WATCHLIST_RENAME) {
            // Reuses the add dialog, prefilled with the current name, and sends the trimmed new
            // name together with the same watchlist object.
            this.showAddNewWatchListDialog(new View.OnClickListener(){

                public void onClick(@NotNull View view) {
                    EditText editText = (EditText)WatchlistsFragment.this.alertDialog.findViewById(R.id.WatchlistNameTextbox);
                    TextView textView = (TextView)WatchlistsFragment.this.alertDialog.findViewById(R.id.errorEcho);
                    if (WatchlistsFragment.this.validateInput(editText, textView)) {
                        WatchlistsFragment.this.hideKeyboard(editText);
                        WatchlistsFragment.this.alertDialog.dismiss();
                        String name = editText.getText().toString().trim();
                        DataManager.getInstance().sendRenameWatchlist(watchList, name);
                    }
                }
            }, this.getString(R.string.renameWatchList), watchList.getName(), R.string.renameAndroid);
            return;
        }
        if (op == Op.WATCHLIST_SELECT) {
            // Updates the shared watchlist data first, then hands the choice back to the calling
            // activity as its result.
            DataManager.getInstance().getmWatchlistData().setCurrentWatchList(this.getContext(), watchList);
            // A null watchlist is still passed to setCurrentWatchList. The activity then finishes
            // with RESULT_CANCELED instead of RESULT_OK with the id extra.
            if (watchList != null) {
                // The extra is put on the activity's own launch intent, which is then returned as
                // the result data.
                this.getActivity().setResult(Activity.RESULT_OK, this.getActivity().getIntent().putExtra("selectedWatchlistId", watchList.getId()));
            } else {
                this.getActivity().setResult(Activity.RESULT_CANCELED);
            }
            this.getActivity().finish();
        }
    }

    private boolean validateInput(EditText editText, TextView textView) {
        // The checks short-circuit in this order, so only the first failure sets the field error.
        // Example: "   " trims to empty, isEmptyName sets the empty-name error, and the other two
        // checks never run.
        boolean isValid = !(this.isEmptyName(editText) || this.isWithError(editText) || this.isDuplicatedName(editText));
        // The echo view mirrors whatever error the checks that ran left on the field, and is
        // cleared when that error is null.
        textView.setText(editText.getError());
        return isValid;
    }

    private boolean isDuplicatedName(EditText editText) {
        // With no adapter, or no watchlists yet, no name counts as a duplicate.
        if (this.watchListAdapter != null && !this.watchListAdapter.getDataList().isEmpty()) {
            String name = editText.getText().toString().trim();
            Iterator<WatchList> iterator = this.watchListAdapter.getDataList().iterator();
            while (iterator.hasNext()) {
                // The comparison is exact and case-sensitive against the stored names: input
                // "Tech" matches "Tech" but not "tech" or "Tech ".
                if (!iterator.next().getName().equals(name)) continue;
                editText.setError(this.getString(R.string.duplicateWatchListNameMobile));
                return true;
            }
        }
        return false;
    }

    private boolean isEmptyName(EditText editText) {
        String name = editText.getText().toString().trim();
        // Whitespace-only input counts as empty, and a non-empty name clears any error left by an
        // earlier attempt.
        String error = name.isEmpty() ? this.getString(R.string.emptyName) : null;
        editText.setError(error);
        return name.isEmpty();
    }

    /**
     * The listener handles the positive button, title is the title, initialText is the initial text
     * and buttonLabelId is the button label resource.
     */
    private void showAddNewWatchListDialog(View.OnClickListener onClickListener, String title, String initialText, int buttonLabelId) {
        // Inflated without a parent because the view becomes the dialog's content.
        View view = ((LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_text_layout, null);
        final EditText editText = (EditText)view.findViewById(R.id.WatchlistNameTextbox);
        // The tag carries a watchlist-name SingleFieldValidator along with its invalid-name and
        // empty-field messages.
        editText.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.WATCHLIST_NAME, this.getString(R.string.watchlistNameError), this.getString(R.string.emptyField)));
        editText.setHint(R.string.newWatchListHint);
        editText.setText(initialText);
        this.alertDialog = AlertBuilder.createAlertFromView(this.getActivity(), title, view);
        // A no-op listener makes the dialog create the positive button; the real handler is
        // attached after show().
        this.alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(buttonLabelId), new DialogInterface.OnClickListener(){

            public void onClick(@NotNull DialogInterface dialogInterface, int which) {
            }
        });
        this.alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(android.R.string.cancel), new DialogInterface.OnClickListener(){

            public void onClick(@NotNull DialogInterface dialogInterface, int which) {
                // This only hides the keyboard, because the dialog's own negative-button handling
                // closes it.
                WatchlistsFragment.this.hideKeyboard(editText);
            }
        });
        this.alertDialog.show();
        // The positive button's own listener replaces the default one so the dialog stays open on invalid input
        this.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(onClickListener);
        this.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(this.getString(buttonLabelId));
        this.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setContentDescription(this.getString(R.string.cancelMobile));
        this.showKeyboardDelayed(editText);
    }

    private void updateView(List<WatchList> list) {
        // The no-data message is refreshed after the adapter update so it reflects the new
        // contents.
        this.updateAdapter(this.watchListAdapter, list);
        this.updateNoDataMessage();
    }

    private void updateNoDataMessage() {
        // Guards against replies that arrive after the fragment is detached, when there is no view
        // to update.
        if (this.isAdded()) {
            View view = this.getView().findViewById(R.id.noDataMessage);
            boolean hasWatchLists = this.watchListAdapter != null && !this.watchListAdapter.isEmpty();
            // The message shows only when the adapter is missing or empty.
            view.setVisibility(hasWatchLists ? View.GONE : View.VISIBLE);
        }
    }

}
