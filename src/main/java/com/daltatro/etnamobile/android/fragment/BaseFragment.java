package com.daltatro.etnamobile.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.adapters.BaseViewHolderAdapter;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.messaging.RestSendingManager;
import com.daltatro.etnamobile.android.messaging.internal.MessageHandler;
import com.daltatro.etnamobile.android.messaging.internal.ResponseProcessor;
import com.daltatro.etnamobile.android.textwatchers.FieldValidator;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.Logger;
import com.daltatro.etnamobile.android.views.HorizontalItemDecoration;

import java.io.Serializable;
import java.util.List;

/**
 * Abstract base fragment class. Must be used as parent on all application fragments.
 */
public abstract class BaseFragment extends Fragment implements Serializable, ResponseProcessor {

    protected AlertDialog alertDialog;

    /**
     * Static and shared by all fragments. It is reassigned from DataManager on every onCreate.
     */
    private static RestSendingManager sRestSendingManager;
    private final List<ResponseType> mResponseTypes;
    private final MessageHandler mMessageHandler;

    protected BaseFragment(List<ResponseType> responseTypes) {
        mResponseTypes = responseTypes;
        mMessageHandler = new MessageHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so the handler and response types built in
        // the constructor are kept.
        setRetainInstance(true);
        sRestSendingManager = DataManager.getInstance();
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Messages arrive only between onStart and onStop. The same list and handler must be
        // passed to unsubscribe.
        InternalMessagingManagerImpl.getInstance().subscribe(mMessageHandler, mResponseTypes);
    }

    @Override
    public void onStop() {
        super.onStop();
        InternalMessagingManagerImpl.getInstance().unsubscribe(mMessageHandler, mResponseTypes);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Any activity launched from a fragment also closes the tutorial showcase.
        TutorialManager.getInstance().hideShowCase();
    }

    /**
     * Hides ShowCase tutorial, if hasn't been already hidden.
     */
    public void onBackPressed() {
        TutorialManager.getInstance().hideShowCase();
    }

    protected void showKeyboardDelayed(final View focusedView) {
        // With interval equal to duration, this acts as a one-shot 300 ms delay. Only onFinish
        // does any work.
        new CountDownTimer(300L, 300L) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                showKeyboard(focusedView);
            }
        }.start();
    }

    protected void showKeyboard(View focusedView) {
        // The delay can outlive the fragment. isAdded guards getActivity() and the null view.
        if (isAdded() && focusedView != null) {
            focusedView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    protected void hideKeyboard(View... views) {
        // Needs an attached fragment, because getActivity() is used without a check. Null views
        // are skipped.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        for (View view : views) {
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Sets adapter with values on list, representing by view with given id.
     *
     * @param containerView container for target list.
     * @param listId        list identifier in xml layout.
     * @param adapter       adapter to set.
     * @param <T>           adapter's data items generic type.
     * @return list, identified by given identifier.
     */
    protected <T> ListView initList(View containerView, int listId, ArrayAdapter<T> adapter) {
        ListView theList = (ListView) containerView.findViewById(listId);
        theList.setAdapter(adapter);
        return theList;
    }

    /**
     * Sets adapter with values on list, representing by view with given id.
     *
     * @param listId  list identifier in xml layout.
     * @param adapter adapter to set.
     * @param <T>     adapter's data items generic type.
     * @return list, identified by given identifier.
     */
    protected <T> ListView initList(int listId, ArrayAdapter<T> adapter) {
        // getView() is only set once the view is created, so call this from onViewCreated or
        // later.
        return initList(getView(), listId, adapter);
    }

    public void initAccountIdSubtitle(Toolbar toolbar) {
        try {
            boolean isMultipleAccs = false;
            // The subtitle shows only when showAccountID() is true and the user has more than one
            // account. Otherwise it is set to empty.
            if (DataManager.getInstance().getmSessionData().getUserInfo().getAccounts() != null && DataManager.getInstance().getmSessionData().getUserInfo().getAccounts().size() > 1) {
                isMultipleAccs = true;
            }
            int colorAccent = ((BaseToolbarActivity) getActivity()).getColorById(R.attr.colorAccent);
            toolbar.setSubtitle(showAccountID() && isMultipleAccs ? FieldFormatUtil.getAccountFormatted(getActivity(), DataManager.getInstance().getmSessionData().getActiveAccount()) : "");
            toolbar.setSubtitleTextColor(colorAccent);
        } catch (NullPointerException ex) {
            Logger.printToLog(ex);
        }
    }

    /**
     * Sets adapter with values on recyclerView, with a vertical linear layout and item dividers.
     *
     * @param recyclerView recyclerView to set.
     * @param adapter      adapter to set.
     * @param <VH>         adapter's view holder generic type.
     * @return the given recyclerView.
     */
    protected <VH extends RecyclerView.ViewHolder> RecyclerView initRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter<VH> adapter) {
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new HorizontalItemDecoration(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        return recyclerView;
    }

    /**
     * Sets adapter with values on recyclerView, representing by view with given id.
     *
     * @param containerView container for target list.
     * @param listId        list identifier in xml layout.
     * @param adapter       adapter to set.
     * @param <VH>          adapter's view holder generic type.
     * @return list, identified by given identifier.
     */
    protected <VH extends RecyclerView.ViewHolder> RecyclerView initRecyclerView(View containerView, int listId, RecyclerView.Adapter<VH> adapter) {
        RecyclerView recyclerView = (RecyclerView) containerView.findViewById(listId);
        return initRecyclerView(recyclerView, adapter);
    }

    /**
     * Sets adapter with values on recyclerView, representing by view with given id.
     *
     * @param listId  list identifier in xml layout.
     * @param adapter adapter to set.
     * @param <VH>    adapter's view holder generic type.
     * @return list, identified by given identifier.
     */
    protected <VH extends RecyclerView.ViewHolder> RecyclerView initRecyclerView(int listId, RecyclerView.Adapter<VH> adapter) {
        // Same precondition as initList: the fragment's view must already exist.
        return initRecyclerView(getView(), listId, adapter);
    }

    /**
     * Updates data in incoming adapter.
     *
     * @param adapter adapter to update.
     * @param data    new data to set.
     * @param <T>     adapter's data items generic type.
     */
    protected <T> void updateAdapter(ArrayAdapter<T> adapter, List<T> data) {
        adapter.clear();
        adapter.addAll(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates data in incoming adapter.
     *
     * @param adapter adapter to update.
     * @param data    new data to set.
     * @param <T>     adapter's data items generic type.
     */
    protected <VH extends RecyclerView.ViewHolder, T> void updateAdapter(BaseViewHolderAdapter<VH, T> adapter, List<T> data) {
        adapter.clear();
        // A null list leaves the adapter empty instead of failing.
        if (data != null) {
            adapter.addAll(data);
        }
        // Sorting happens before the notification, so the redraw shows the sorted order.
        adapter.updateSorted();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideAlert() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception ex) {
            // Drops the reference after a failed dismiss, so later calls don't retry the same
            // dialog.
            alertDialog = null;
            Logger.printToLog(ex);
        }
    }

    /**
     * Returns true, if input field, is visible and has errors, to be shown. Also, if field is empty, sets appropriate error message to it.
     *
     * @param editText input field to check and update.
     * @return true, if input field is visible and it has error.
     */
    protected boolean isWithError(EditText editText) {
        if (editText.getVisibility() == View.VISIBLE) {
            // Blank or whitespace-only text gets the empty-field error before the validator runs.
            // The result reads getError(), so an error from either source counts. Hidden fields
            // never report an error.
            if (editText.getText().toString().trim().isEmpty()) {
                editText.setError(getString(R.string.emptyField));
            }
            Object validator = editText.getTag();
            if (validator != null && validator instanceof FieldValidator) {
                ((FieldValidator) validator).validate(editText);
            }
            return editText.getError() != null;
        } else {
            return false;
        }
    }

    /**
     * Shows default progress dialog with standard message.
     */
    protected void showProgressDialog() {
        showProgressDialog(R.string.loading);
    }

    /**
     * Shows default progress dialog with custom message.
     *
     * @param stringResId message resource id.
     */
    protected void showProgressDialog(int stringResId) {
        try {
            // Only one dialog is tracked. The previous one is closed before its reference is
            // replaced.
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.hide();
                }
                alertDialog.dismiss();
            }
            alertDialog = AlertBuilder.createProgressDialog(getActivity(), getString(stringResId));
            alertDialog.show();
        } catch (Exception e) {
            // Failures, for example with no activity attached, are only logged.
            Logger.printToLog("Can't show progress dialog: " + e.toString());
        }
    }

    @Override
    public boolean onMessageError(Response response) {
        // Returns false when detached, where getString would fail. Once attached it returns true,
        // even when no alert is shown.
        if (!isAdded()) {
            return false;
        }
        TraderException trException = TraderException.getById(response.getExceptionCode());
        String errorMessage = getString(trException.getMessageCode());
        switch (trException) {
            // These codes are handled without an alert here.
            case INTERNAL_SERVER_ERROR:
            case REST_CLIENT_EXCEPTION:
            case ERROR_DURING_AUTH:
                break;
            default:
                // Replaces alertDialog, so hideAlert closes this alert and no longer the earlier
                // dialog.
                alertDialog = AlertBuilder.createSimpleAlert(getActivity(), com.daltatro.etnamobile.android.R.string.alertTitle, errorMessage);
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                break;
        }
        return true;
    }

    /**
     * Checks, is incoming fragment is showing right now in tabs activity.
     *
     * @return true, if this fragment is appears in a tab, and the tab is the current.
     */
    protected boolean isFragmentTabShowing() {
        // Assumes the host activity is a TabsSwipeActivity. Any other host makes the cast throw.
        return ((TabsSwipeActivity) getActivity()).isItemSelected(this);
    }

    protected Security getUnderlyingSecurityIfAny(Security security) {
        return DataManager.getInstance().getmWatchlistData().getUnderlyingSecurityIfAny(security);
    }

    public void initMenu(Toolbar toolbar) {
        //need to be implemented in fragment to set toolbar items
    }

    /**
     * Returning false keeps the toolbar subtitle empty in initAccountIdSubtitle.
     */
    protected boolean showAccountID() {
        //need to be implemented in fragment to set toolbar items
        return false;
    }

}
