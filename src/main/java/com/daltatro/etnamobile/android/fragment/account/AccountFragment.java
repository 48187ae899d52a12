/*
 * Shows the account screen: a list of balance fields for the active account plus an account
 * switcher, both fed by responses that BaseDataFragment delivers for the four types registered in
 * the constructor. onRequestDataAsync asks DataManager for the account, and each ACCOUNT_UPDATE
 * either replaces the adapter's rows or patches the matching rows in place. User-info responses
 * refresh the switcher, and choosing a different account through processData switches the account
 * and recreates the activity. The toolbar offers logout, settings and feedback, and once it is
 * inflated a two-step tutorial may run. vh and accountFieldAdapter exist only after
 * onActivityCreated, so the methods that use them rely on it having run first.
 */
package com.daltatro.etnamobile.android.fragment.account;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.adapters.AccountFieldAdapter;
import com.daltatro.etnamobile.android.entities.Account;
import com.daltatro.etnamobile.android.entities.AccountBalance;
import com.daltatro.etnamobile.android.entities.UserInfo;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseDataFragment;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.utils.IntentCodes;
import com.daltatro.etnamobile.android.utils.Logger;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.ShowcaseViewType;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AccountFragment extends BaseDataFragment implements DataProcessor<Account> {

    public static final String TAG = "accountFragment";

    /**
     * Holds the empty-message label and the list; built in onActivityCreated and read by
     * showAccountProgress and the tutorial listener.
     */
    private ScreenViewHolder vh;

    /**
     * Stays null until onActivityCreated, which is why onMessageOk and showAccountProgress check
     * it before use.
     */
    private AccountFieldAdapter accountFieldAdapter;

    public AccountFragment() {
        // GET_BALANCE has no case in onMessageOk and is acted on only in onMessageError, where it
        // ends the loading state.
        super(Arrays.asList(ResponseType.GET_BALANCE,
                ResponseType.ACCOUNT_UPDATE,
                ResponseType.GET_USER_INFO,
                ResponseType.UPDATE_USER_INFO));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.account, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        vh = new ScreenViewHolder(getView());
        // The adapter starts empty and receives this fragment as its DataProcessor, so account
        // selections made in the list come back through processData.
        accountFieldAdapter = new AccountFieldAdapter(getContext(), new ArrayList<>(), this);
        initRecyclerView(vh.accountList, accountFieldAdapter);

        // Uses the user info already in the session; later GET_USER_INFO and UPDATE_USER_INFO
        // responses refresh the switcher again.
        processAccountSwitcher();

        // The screen starts in the loading state, which is cleared by an ACCOUNT_UPDATE that
        // carries fields or by an error response.
        showAccountProgress(true);
    }

    @Override
    public void initMenu(Toolbar mainMenu) {
        mainMenu.inflateMenu(R.menu.account_menu);
        setCaption();
        mainMenu.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each handled item returns true; any other id returns false so the toolbar can
                // pass the click on.
                if (item.getItemId() == R.id.LogoutButton) {
                    ((TabsSwipeActivity)getActivity()).onSignOut();
                    return true;
                } else if (item.getItemId() == R.id.settings) {
                    // Settings is started from the activity with a request code, so its result
                    // goes to the activity; feedback below is started without expecting a result.
                    Intent intent = new Intent(getActivity(), DetailsActivity.class)
                            .putExtra("fragmentClassData", SettingsFragment.class);
                    getActivity().startActivityForResult(intent, IntentCodes.OPEN_SETTINGS_REQUEST_CODE);
                    return true;
                } else if (item.getItemId() == R.id.feedback) {
                    startActivity(new Intent(getActivity(), DetailsActivity.class).putExtra("fragmentClassData", FeedbackFragment.class));
                    return true;
                }
                return false;
            }
        });

        // Runs after inflateMenu because the first showcase targets the R.id.settings menu item
        // view.
        showSettingsAndAccountTutorial();
    }

    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);

        switch (response.getResponseType()) {
            case ACCOUNT_UPDATE:
                // Make sure that we still have views before trying to access them
                if (accountFieldAdapter != null) {
                    AccountBalance ab = (AccountBalance)response.getResult();
                    List<AccountBalance.AccountField> list = ab.getFieldsOrganized();
                    // The list is fully replaced when the adapter has no rows yet or the update
                    // has no fields; otherwise the existing rows are patched in place.
                    if (accountFieldAdapter.isEmpty() || list.isEmpty()) {
                        accountFieldAdapter.update(new ArrayList<>(list));
                    } else {
                        // Patching walks the adapter rows and replaces each row with any field
                        // from getFields() that AccountField.equals matches, so with adapter row 2
                        // equal to an incoming field, update(2, fld) runs. New fields are never
                        // added and row order never changes; if several fields match a row, the
                        // last one wins.
                        List<AccountBalance.AccountField> listOld = ab.getFields();

                        for (int index = 0; index < accountFieldAdapter.getDataList().size(); index++) {
                            AccountBalance.AccountField accFld = accountFieldAdapter.getDataList().get(index);
                            for (AccountBalance.AccountField fld : listOld) {
                                if (fld != null && fld.equals(accFld)) {
                                    accountFieldAdapter.update(index, fld);
                                }
                            }
                        }
                    }

                    setCaption();

                    // An empty field list keeps the loading state on; a non-empty one turns it
                    // off.
                    showAccountProgress(list.isEmpty());
                }
                break;
            case GET_USER_INFO:
            case UPDATE_USER_INFO:
                processAccountSwitcher();
                break;
        }
    }

    @Override
    public boolean onMessageError(Response response) {
        // Errors on balance requests end the loading state so the empty label can appear; every
        // type is still passed to the base class.
        switch (response.getResponseType()) {
            case GET_BALANCE:
            case ACCOUNT_UPDATE:
                showAccountProgress(false);
                break;
        }

        return super.onMessageError(response);
    }

    /**
     * Refresh account list
     */
    @Override
    protected void onRequestDataAsync() {
        // The result arrives later as an ACCOUNT_UPDATE or GET_BALANCE response through
        // onMessageOk or onMessageError.
        DataManager.getInstance().getmAccountData().requestAccount();
    }

    /**
     * Any null along the chain, including a missing session, missing user info or an adapter that
     * is not built yet, raises a NullPointerException that is logged, and the switcher is left as
     * it was.
     */
    private void processAccountSwitcher() {
        try {
            UserInfo userInfo = DataManager.getInstance().getmSessionData().getUserInfo();
            accountFieldAdapter.updateAccountSwitcher(userInfo.getAccounts());

        } catch (NullPointerException e) {
            Logger.printToLog(e);
        }
    }


    /**
     * The label is hidden first and shown again only when loading ends with an empty adapter:
     * show=false with no rows makes it visible, while show=true always leaves it hidden.
     */
    private void showAccountProgress(boolean show) {
        vh.emptyMessageView.setVisibility(View.GONE);
        if (accountFieldAdapter != null) accountFieldAdapter.setLoading(show);

        boolean showEmpty = (accountFieldAdapter != null) && accountFieldAdapter.isEmpty();
        if (!show) vh.emptyMessageView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * The caption starts as the default string, becomes "first last" when both names are set, and
     * otherwise becomes the user id registered for the active environment. A NullPointerException
     * keeps the last value assigned, and the result is upper-cased. Nothing happens without an
     * activity or while this tab is not showing.
     */
    private void setCaption() {
        BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
        if (activity != null && isFragmentTabShowing()) {
            Resources res = getContext().getResources();
            String caption = res.getString(R.string.accountMobile);
            try {
                UserInfo userInfo = DataManager.getInstance().getmSessionData().getUserInfo();
                String activeEnvironment = AccountInfoStoreManager.getActiveEnvironment();

                if (userInfo.getFirstName() != null && userInfo.getLastName() != null) {
                    caption = userInfo.getFirstName() + " " + userInfo.getLastName();
                } else {
                    caption = AccountInfoStoreManager.getRegistrationData(activeEnvironment).getUserId();
                }
            } catch (NullPointerException e) {
                Logger.printToLog(e);
            }
            activity.setTitle(caption.toUpperCase());
        }
    }

    public class ScreenViewHolder {
        private View emptyMessageView;

        private RecyclerView accountList;

        public ScreenViewHolder(View base) {
            emptyMessageView = base.findViewById(R.id.emptyAccountLabel);
            accountList = (RecyclerView) base.findViewById(R.id.dataList);
        }
    }

    /**
     * The accounts showcase runs only after the settings showcase hides, and only if the view
     * still exists and the list has rows; it circles the first visible row. Any exception while
     * setting up the showcase is swallowed, so the screen stays usable.
     */
    private void showSettingsAndAccountTutorial() {
        try {
        TutorialManager.getInstance().showShowcase(
            getActivity(),
            TutorialManager.TutorialKey.SHOW_SETTINGS,
            new ViewTarget(R.id.settings, getActivity()),
            R.string.settingsTitleMobile,
            R.string.settingsButtonMessage,
            new TutorialManager.ShowcaseListenerAdapter() {
                @Override
                public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                    if (AccountFragment.this.getView() != null && accountFieldAdapter != null && !accountFieldAdapter.isEmpty()) {
                        TutorialManager.getInstance().showShowcase(
                            AccountFragment.this.getActivity(),
                            TutorialManager.TutorialKey.SHOW_ACCOUNTS,
                            new ViewTarget(vh.accountList.getChildAt(0), ShowcaseViewType.OVAL),
                            R.string.accountChangeTitle,
                            R.string.accountChangeMessage
                        );
                    }
                }
            }
        );
        } catch (Exception ignored) { }
    }

    /**
     * Only ACCOUNT_SELECT is handled. Selecting the account that is already active does nothing;
     * any other account is passed to DataManager and the activity is recreated so it is rebuilt
     * for that account.
     */
    @Override
    public void processData(Op operation, Account item) {
        switch (operation) {
            case ACCOUNT_SELECT:
                final Account curAct = DataManager.getInstance().getmSessionData().getActiveAccount();
                if (!curAct.equals(item)) {
                    DataManager.getInstance().changeAccount(getContext(), item);
                    // recreate activity
                    getActivity().recreate();
                }
        }
    }

    /**
     * This screen has no quote subscriptions, so both hooks are empty.
     */
    @Override
    protected void onSubscribeToQuotesAsync() {
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {

    }
}
