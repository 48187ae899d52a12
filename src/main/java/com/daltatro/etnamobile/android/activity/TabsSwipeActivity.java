/*
 * Hosts the main screen: a ViewPager of tabs with a sliding tab strip, a toolbar whose title and
 * menu follow the selected tab, and a footer frame whose fragment also depends on the tab.
 * initActionBar builds the tabs from the application's main-tabs configuration into the static
 * TAB_LISTENERS array, keyed by pager position. The pager adapter, tab selection, state saving and
 * the response handlers all read that array. Selecting a tab runs initTab, which swaps in that
 * tab's footer and lets the tab's fragment fill the toolbar. Tab and footer fragments are saved by
 * position and restored on recreation, and new intents can jump to a tab and open a details
 * screen.
 */
package com.daltatro.etnamobile.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.daltatro.etnamobile.android.MainTabsConfig;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.SampleFragmentPagerAdapter;
import com.daltatro.etnamobile.android.TraderApplication;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseFragment;
import com.daltatro.etnamobile.android.fragment.EnvironmentBannerFragment;
import com.daltatro.etnamobile.android.fragment.MainTabWebFragment;
import com.daltatro.etnamobile.android.fragment.Tab;
import com.daltatro.etnamobile.android.fragment.TradingBannerFragment;
import com.daltatro.etnamobile.android.fragment.account.AccountFragment;
import com.daltatro.etnamobile.android.fragment.alert.PriceAlertsFragment;
import com.daltatro.etnamobile.android.fragment.orders.OrdersFragment;
import com.daltatro.etnamobile.android.fragment.position.PositionPLFragmentScroll;
import com.daltatro.etnamobile.android.fragment.position.PositionsFragmentEx;
import com.daltatro.etnamobile.android.fragment.strategy.StrategiesFragment;
import com.daltatro.etnamobile.android.fragment.watchlist.QuotesFragmentEx;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InputValidationManager;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.textwatchers.HideErrorOnInputWatcher;
import com.daltatro.etnamobile.android.textwatchers.SingleFieldValidator;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.utils.IntentCodes;
import com.daltatro.etnamobile.android.utils.Logger;
import com.daltatro.etnamobile.android.utils.RateDialogUtil;
import com.daltatro.etnamobile.android.views.UpdateUserInfoAlert;
import com.flurry.android.FlurryAgent;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.wootric.androidsdk.Wootric;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class TabsSwipeActivity extends SessionActivity {

    public TabsSwipeActivity() {
        // Hands the layout and these response types to SessionActivity. onMessageOk below reacts
        // to three of them.
        super(R.layout.main_swipe_hide_layout,
              Arrays.asList(ResponseType.GET_WATCHLISTS,
                            ResponseType.GET_USER_INFO,
                            ResponseType.UPDATE_USER_INFO,
                            ResponseType.GET_BALANCE),
              false);
    }

    /**
     * Frame that hosts the selected tab's footer fragment. The same id is used for the view lookup
     * and as the container of the footer transactions.
     */
    final int footerContainer = R.id.contentFooter;

    private FrameLayout contentFooter;
    /**
     * Keys run 0..n-1 in the order tabs were added, so a key is also the pager position. It is
     * static and outlives this instance, and createAddTab keys each new tab by the current size.
     * onDestroy must empty it so the next build starts again at key 0.
     */
    private final static SparseArray<Tab> TAB_LISTENERS = new SparseArray<>();

    private ViewPager viewPager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to be looked up before initActionBar, because initTab clears this frame when the
        // first tab is set up.
        contentFooter = (FrameLayout) findViewById(footerContainer);
        ((TraderApplication) getApplication()).setRunning();
        try {
            // Missing session data or user info throws NullPointerException, which is caught here;
            // the name popup is then skipped and the tabs are still built.
            if (DataManager.getInstance().getmSessionData().getUserInfo().isOldUser()) {
                showUpdateNamesPopup();
            }
        } catch (NullPointerException e) {
            Logger.printToLog(e);
        }

        initActionBar(savedInstanceState);
        if (DataManager.getInstance().getApplicationConfigurator().isEnableRateApp()) {
            RateDialogUtil.checkAndShow(this);
        }
        if (DataManager.getInstance().getApplicationConfigurator().isEnableWootric()) {
            // The survey runs only when the configuration enables it; its client id, secret and
            // token are read from string resources.
            Wootric.init(this,
                         getString(R.string.wootricClientId),
                         getString(R.string.wootricClientSecret),
                         getString(R.string.wootricAccountToken))
                   .survey();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared tab array and then tells the adapter that its data changed.
        TAB_LISTENERS.clear();
        if (viewPager != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If both extras are present, this branch wins and selects the Positions tab, but
        // dispatchTargetActivity still picks SecurityDetailsActivity, because it checks
        // selectedSecurity first.
        if (intent.hasExtra("orderPositionDetails")) {
            selectTab(PositionsFragmentEx.class);
            launchActivityFormIntent(intent);
        } else if (intent.hasExtra("selectedSecurity")) {
            selectTab(QuotesFragmentEx.class);
            launchActivityFormIntent(intent);
        }
    }

    /**
     * selectedSecurity opens SecurityDetailsActivity; any other intent, including one with
     * orderPositionDetails only, opens QuoteDetailsActivity.
     */
    private Class dispatchTargetActivity(Intent intent) {
        Class activityClass;
        if (intent.hasExtra("selectedSecurity")) {
            activityClass = SecurityDetailsActivity.class;
        } else {
            activityClass = QuoteDetailsActivity.class;
        }
        return activityClass;
    }

    private void launchActivityFormIntent(Intent intent) {
        // Copies every extra of the incoming intent onto the new one, so the details screen gets
        // the same data.
        startActivity(new Intent(this, dispatchTargetActivity(intent)).putExtras(intent.getExtras()));
    }

    /**
     * Compares exact classes, so a subclass does not match. The first matching position wins, and
     * with no match the pager stays where it is. get(i) works as a position only because keys are
     * contiguous from 0.
     */
    private void selectTab(Class<?> tabClass) {
        for (int i = 0; i < TAB_LISTENERS.size(); i++) {
            if (TAB_LISTENERS.get(i).getTabFragment().getClass() == tabClass) {
                viewPager.setCurrentItem(i);
                return;
            }
        }
    }

    /**
     * Compares the argument with the pager position, not with a view or resource id: with the
     * third tab shown, only 2 returns true.
     */
    public boolean isItemSelected(int id) {
        int currentItem = viewPager.getCurrentItem();
        return currentItem == id;
    }

    public boolean isItemSelected(Fragment fragment) {
        int currentItem = viewPager.getCurrentItem();
        // The guard returns false when no tab exists at the current position, for example after
        // onDestroy cleared the array.
        if (TAB_LISTENERS.indexOfKey(currentItem) >= 0) {
            Tab tab = TAB_LISTENERS.get(currentItem);
            return tab.getTabFragment().getClass() == fragment.getClass();
        } else {
            return false;
        }
    }

    private void initActionBar(Bundle savedInstanceState) {
        // Tabs are added in configuration order, and that order becomes the pager order.
        // Unsupported entries are only logged and add no tab, so positions stay contiguous.
        for (Object mainTab : DataManager.getInstance().getApplicationConfigurator().getMainTabsConfig().getAllTabs()) {
            if (mainTab instanceof MainTabsConfig.MainTabType) {
                MainTabsConfig.MainTabType tabType = (MainTabsConfig.MainTabType) mainTab;
                Class footerClass;
                switch (tabType) {
                    case Quotes:
                        // Only the Quotes tab chooses its footer at runtime. Positions always has
                        // the P/L footer, and the other main tabs have none.
                        if (DataManager.getInstance().getApplicationConfigurator().isEnableEnvironmentSwitcher()) {
                            footerClass = EnvironmentBannerFragment.class;
                        } else {
                            footerClass = TradingBannerFragment.class;
                        }
                        createAddTab(savedInstanceState,
                                     QuotesFragmentEx.class,
                                     footerClass,
                                     R.id.QuotesTab,
                                     R.drawable.quotes,
                                     getString(R.string.quotesMobile),
                                     "Quotes screen was opened");
                        break;
                    case Positions:
                        createAddTab(savedInstanceState,
                                     PositionsFragmentEx.class,
                                     PositionPLFragmentScroll.class,
                                     R.id.PositionsTab,
                                     R.drawable.positions,
                                     getString(R.string.positionsMobile),
                                     "Positions screen was opened");
                        break;
                    case Orders:
                        createAddTab(savedInstanceState,
                                     OrdersFragment.class,
                                     R.id.OrdersTab,
                                     R.drawable.orders,
                                     getString(R.string.ordersMobile),
                                     "Orders screen was opened");
                        break;
                    case Strategies:
                        createAddTab(savedInstanceState,
                                     StrategiesFragment.class,
                                     R.id.StrategiesTab,
                                     R.drawable.strategy,
                                     getString(R.string.strategiesScannerMobile),
                                     "Strategies screen was opened");
                        break;
                    case Alerts:
                        createAddTab(savedInstanceState,
                                     PriceAlertsFragment.class,
                                     R.id.PriceAlertsTab,
                                     R.drawable.strategy,
                                     getString(R.string.priceAlertsMobile),
                                     "Price Alerts screen was opened");
                        break;
                    case Account:
                        createAddTab(savedInstanceState,
                                     AccountFragment.class,
                                     R.id.AccountTab,
                                     R.drawable.account,
                                     getString(R.string.accountMobile),
                                     "Account screen was opened");
                        break;
                    default:
                        Logger.printToLog(new Exception("unsupported main tab type: " + tabType));
                        break;
                }
            } else if (mainTab instanceof MainTabsConfig.WebInfoTab) {
                MainTabsConfig.WebInfoTab webInfoTab = (MainTabsConfig.WebInfoTab) mainTab;
                SessionData sessionData = DataManager.getInstance().getmSessionData();

                // Fills the tab's placeholder map with current session values; MainTabWebFragment
                // receives the tab, map included, as a serialized argument.
                webInfoTab.getFormatters().put("%ticket%", sessionData.getTicket());
                webInfoTab.getFormatters().put("%userId%", String.valueOf(sessionData.getUserId()));
                webInfoTab.getFormatters().put("%token%", sessionData.getExternalToken());
                webInfoTab.getFormatters().put("%refreshToken%", sessionData.getExternalRefreshToken());

                Bundle args = new Bundle();
                args.putSerializable("webInfoTab", webInfoTab);
                String flurryLog = webInfoTab.getName();
                // Every web tab uses the same ResearchTab id and has no footer, so its footer slot
                // stays null.
                createAddTab(savedInstanceState,
                             args,
                             MainTabWebFragment.class,
                             null,
                             R.id.ResearchTab,
                             R.drawable.transparent_button,
                             webInfoTab.getName(), flurryLog + " screen was opened");
            } else {
                Logger.printToLog(new Exception("unsupported main tab: " + mainTab));
            }
        }

        SampleFragmentPagerAdapter adapter = new SampleFragmentPagerAdapter(getSupportFragmentManager(), this, TAB_LISTENERS);
        viewPager = (ViewPager) findViewById(R.id.pagerContent);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // A limit equal to the tab count keeps every tab's page alive instead of destroying pages
        // the user swipes away from.
        viewPager.setOffscreenPageLimit(TAB_LISTENERS.size());

        TabLayout slidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setupWithViewPager(viewPager);
        final int tabCount = viewPager.getAdapter().getCount();
        // Fixed mode applies only to phones with at most three tabs: three tabs on a phone are
        // fixed, four scroll, and a tablet always scrolls.
        boolean fixedMode = tabCount <= 3 && !Constant.IS_TABLET;
        slidingTabLayout.setTabMode(fixedMode ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        slidingTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int position = tab.getPosition();
                // The listener can fire for a tab that has already been removed from the strip;
                // its position is then invalid, and nothing is done.
                if (position == TabLayout.Tab.INVALID_POSITION) {
                    // selected tab is already removed
                    return;
                }
                viewPager.setCurrentItem(position, true);
                initTab(position );
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        int tab = viewPager.getCurrentItem();
        // Restores the position saved under "tab" in onSaveInstanceState; a fresh start keeps
        // position 0.
        if ( savedInstanceState != null && savedInstanceState.containsKey("tab")) {
            tab = savedInstanceState.getInt("tab",0);
        }
        if ( tab != viewPager.getCurrentItem() ) {
            viewPager.setCurrentItem(tab,true);
        }
        else {
            // When the restored position equals the current one, the selection does not change, so
            // the tab's title, menu and footer are set up directly here.
            initTab(tab);
        }
    }

    /**
     * Puts the uppercased tab title in the toolbar and logs the tab's Flurry event. It empties the
     * old menu and footer before installing the new footer, and only a BaseFragment tab gets to
     * build a menu and account subtitle.
     */
    private void initTab(int tabIndex) {
        Tab newTab = TAB_LISTENERS.get(tabIndex);
        setTitle(newTab.getTabTitle().toUpperCase());
        FlurryAgent.logEvent(newTab.getFlurryLogStr());

        getToolbar().getMenu().clear();
        contentFooter.removeAllViews();

        // activate fragments
        Fragment tabFragment = newTab.getTabFragment();
        Fragment tabFooter = newTab.getTabFooter();

        // A footer failure is only logged, so the tab's menu and subtitle are still set.
        try {
            setCustomFooterFragment(tabFooter);
        } catch (Exception e) {
            Logger.printToLog(e);
        }

        if (tabFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) tabFragment;
            baseFragment.initMenu(getToolbar());
            baseFragment.initAccountIdSubtitle(getToolbar());

        }

    }

    /**
     * Returns null when clazz is null (a tab without a footer). Otherwise it reuses the fragment
     * saved for this class at this position, or creates a new one, and then applies args when
     * given.
     */
    private Fragment loadOrInstantiateFragment(Bundle savedInstanceState, Bundle args, Class clazz) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = null;

        if (savedInstanceState != null && clazz != null) {
            // Runs before the tab is put into the array, so the current size is the position the
            // tab is about to take. For example, the third tab looks up the key "ClassName:2".
            fragment = fm.getFragment(savedInstanceState, fragmentKey(clazz, TAB_LISTENERS.size()));
        }

        if (fragment == null && clazz != null) {
            fragment = Fragment.instantiate(this, clazz.getName());
        }

        if (fragment != null && args != null) {
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * Tab and footer at one position share the index but differ in class name, so their keys never
     * collide. These keys must match the ones written in onSaveInstanceState.
     */
    private static String fragmentKey(Class clazz, int tabIndex) {
        return clazz.getName() + ":" + tabIndex;
    }

    /**
     * Tab with neither a footer nor arguments.
     */
    private void createAddTab(Bundle savedInstanceState, Class clazz, int id, int icon, String title, String flurryLogStr) {
        createAddTab(savedInstanceState, null, clazz, null, id, icon, title, flurryLogStr);
    }

    /**
     * Tab with a footer but no arguments.
     */
    private void createAddTab(Bundle savedInstanceState, Class clazz, Class footClass, int id, int icon, String title, String flurryLogStr) {
        createAddTab(savedInstanceState, null, clazz, footClass, id, icon, title, flurryLogStr);
    }

    /**
     * Both fragments are looked up with the same args and the same position, and the new Tab is
     * then appended at the next free key.
     */
    private void createAddTab(Bundle savedInstanceState, Bundle args, Class clazz, Class footClass, int id, int icon, String title, String flurryLogStr) {
        Fragment tabFragment = loadOrInstantiateFragment(savedInstanceState, args, clazz);
        Fragment tabFooter = loadOrInstantiateFragment(savedInstanceState, args, footClass);

        TAB_LISTENERS.put(TAB_LISTENERS.size(), new Tab(tabFragment, tabFooter, id, icon, title, flurryLogStr));
    }

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        // Written before the fragments are saved; initActionBar reads it back on recreation.
        outState.putInt("tab", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < TAB_LISTENERS.size(); i++) {
            Fragment tabFragment = TAB_LISTENERS.get(i).getTabFragment();
            // Only fragments currently added to the manager can be stored; any other is left out
            // and gets newly created on restore.
            if (tabFragment != null && tabFragment.isAdded()) {
                fm.putFragment(outState, fragmentKey(tabFragment.getClass(), i), tabFragment);
            }

            Fragment tabFooter = TAB_LISTENERS.get(i).getTabFooter();
            if (tabFooter != null && tabFooter.isAdded()) {
                fm.putFragment(outState, fragmentKey(tabFooter.getClass(), i), tabFooter);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first returns to the first tab, and only exits when the first tab is already shown.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else {
            super.exit();
        }
    }

    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);
        switch (response.getResponseType()) {
            case GET_WATCHLISTS:
                try {
                    // Points the tutorial at the watchlist button. Any failure is swallowed and
                    // ends the method at once.
                    TutorialManager.getInstance().showShowcase(this, TutorialManager.TutorialKey.CREATE_WL,
                                                               new ViewTarget(R.id.WatchlistButton, this),
                                                               R.string.noWLTitle,
                                                               R.string.noWLMessage);
                } catch (Exception e) {
                    return;
                }

                break;
            case UPDATE_USER_INFO:
                // the names are saved: close the progress dialog the name popup opened
                hideAlert();
                break;
            case GET_BALANCE:

                try {
                    // After a balance update, the visible tab refreshes its account subtitle;
                    // lookup errors are only logged.
                    Fragment currentFragment = TAB_LISTENERS.get(viewPager.getCurrentItem()).getTabFragment();
                    if (currentFragment instanceof BaseFragment) {
                        ((BaseFragment) currentFragment).initAccountIdSubtitle(getToolbar());
                    }
                } catch (Exception e) {
                    Logger.printToLog(e);
                }
            default:
                break;
        }
    }


    /**
     * Asks the user for a first and last name. Each input carries its validator as a view tag and
     * a watcher that hides the error as the user types.
     */
    private void showUpdateNamesPopup() {
        final UpdateUserInfoAlert alertDialog = new UpdateUserInfoAlert(TabsSwipeActivity.this);
        final View view = alertDialog.getContentView();

        EditText firstNameInput = (EditText) view.findViewById(R.id.firstNameInput);
        firstNameInput.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.FIRST_NAME, getString(R.string.invalidNameMobile),
                                                       getString(R.string.emptyField)));
        firstNameInput.addTextChangedListener(new HideErrorOnInputWatcher(firstNameInput));
        EditText lastNameInput = (EditText) view.findViewById(R.id.lastNameInput);
        lastNameInput.setTag(new SingleFieldValidator(InputValidationManager.ValidationType.LAST_NAME, getString(R.string.invalidNameMobile),
                                                      getString(R.string.emptyField)));
        lastNameInput.addTextChangedListener(new HideErrorOnInputWatcher(lastNameInput));
        view.findViewById(R.id.submitInfoBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText firstNameInput = (EditText) view.findViewById(R.id.firstNameInput);
                EditText lastNameInput = (EditText) view.findViewById(R.id.lastNameInput);
                // Both fields must pass isWithError before anything is sent. Otherwise the popup
                // stays open so the user can correct the input.
                if (!TabsSwipeActivity.this.isWithError(firstNameInput) && !TabsSwipeActivity.this.isWithError(lastNameInput)) {

                    hideKeyboard(firstNameInput, lastNameInput);

                    try {
                        DataManager.getInstance().sendUpdateUserInfo(firstNameInput.getText().toString(),
                                                                     lastNameInput.getText().toString());
                        // The progress dialog opened here stays up until the UPDATE_USER_INFO
                        // response reaches onMessageOk.
                        showProgressDialog();
                    } catch (NullPointerException e) {
                        Logger.printToLog(e);
                    }

                    // The popup closes after a send attempt even when the send threw and was only
                    // logged.
                    alertDialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText firstNameInput = (EditText) view.findViewById(R.id.firstNameInput);
                EditText lastNameInput = (EditText) view.findViewById(R.id.lastNameInput);
                // Cancel sends nothing. The popup is not shown again by this instance, because
                // onCreate is the only caller.
                hideKeyboard(firstNameInput, lastNameInput);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * A non-null footer replaces whatever is in the frame and keeps its own tag. With null, an
     * existing footer is removed, and an empty frame is left alone. commit only schedules the
     * change; it does not run it at once.
     */
    public void setCustomFooterFragment(Fragment footerFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment oldFooter = getSupportFragmentManager().findFragmentById(footerContainer);
        if (footerFragment != null) {
            fragmentTransaction.replace(footerContainer, footerFragment, footerFragment.getTag());
            fragmentTransaction.commit();
        } else {
            if (oldFooter != null) {
                Logger.printToLog("remove fragment: " + oldFooter);
                fragmentTransaction.remove(oldFooter).commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the activity when the settings screen returns OK, so the tabs are built again
        // from the configuration.
        if (requestCode == IntentCodes.OPEN_SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            recreate();
        }
    }
}
