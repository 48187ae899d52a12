/*
 * Builds a security-details screen as swipeable tabs whose list comes from the application
 * configurator: regular tabs (chart, news, options, market depth) come first, then custom web
 * tabs. onCreate inflates the tab layout into the inherited fragment container and binds the pager
 * and tab strip. initActionBar then fills TAB_LISTENERS and hands it to the pager adapter, so the
 * view holder must exist before the tabs are built. Tab positions are the shared key for saving
 * and restoring fragments across recreation, for finding the chart tab when the device turns to
 * landscape, and for mapping a fragment back to its custom-tab config. The toolbar gets a trade
 * action that opens a trade screen for the same security.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.SampleFragmentPagerAdapter;
import com.daltatro.etnamobile.android.SecurityDetailsTabsConfig;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.fragment.BaseFragment;
import com.daltatro.etnamobile.android.fragment.ChartFragment;
import com.daltatro.etnamobile.android.fragment.MarketDepthFragment;
import com.daltatro.etnamobile.android.fragment.NewsListFragment;
import com.daltatro.etnamobile.android.fragment.OptionChainFragment;
import com.daltatro.etnamobile.android.fragment.ResearchWebFragment;
import com.daltatro.etnamobile.android.fragment.Tab;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.views.pager.CustomViewPager;
import com.flurry.android.FlurryAgent;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SecurityDetailsActivity extends QuoteDetailsActivity {

    /**
     * Owned by this instance. Keys are always 0..size()-1 in insertion order, so
     * get(i) in index loops doubles as the pager position.
     */
    private final SparseArray<Tab> TAB_LISTENERS = new SparseArray<>();

    /**
     * Position of the chart tab, set only when the config lists a Chart tab; null means there is
     * no chart, which keeps processState out of the big landscape layout and leaves orientation
     * untouched in onResume on phones.
     */
    private Integer chartTabIndex = null;
    /**
     * Tab that was showing before the pager was forced to the chart tab in landscape; processState
     * restores it on return to portrait, and it stays null until the first landscape switch.
     */
    private Integer portraitTabIndex = null;

    private ScreenViewHolderPrivate viewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent("Quote details screen was opened");
        // The tabs layout must be inflated into the container before ScreenViewHolderPrivate is
        // built, because its constructor looks up the pager and tab strip by id and initActionBar
        // then uses them.
        View.inflate(SecurityDetailsActivity.this, R.layout.inc_security_details_tabs, (ViewGroup)vh.fragmentContainer);
        viewHolder = new ScreenViewHolderPrivate();

        // savedInstanceState is passed on so fragments stored by onSaveInstanceState are reused
        // instead of new instances being created.
        initActionBar(savedInstanceState);
        initTradeButton();
    }

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);

        FragmentManager fragMgr = getSupportFragmentManager();
        // Each added fragment is stored under its class name plus its tab's position, the same key
        // loadOrInstantiateFragment reads on recreation.
        // Fragments not added are skipped because FragmentManager.putFragment rejects them.
        for (int i = 0; i < TAB_LISTENERS.size(); i++) {
            Fragment frag = TAB_LISTENERS.get(i).getTabFragment();
            if (frag != null && frag.isAdded()) {
                fragMgr.putFragment(outState, frag.getClass().getName() + i, frag);
            }

            Fragment footer = TAB_LISTENERS.get(i).getTabFooter();
            if (footer != null && footer.isAdded()) {
                fragMgr.putFragment(outState, footer.getClass().getName() + i, footer);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tablets always, and phones only when a chart tab exists, are allowed to rotate with the
        // sensor.
        if (Constant.IS_TABLET || chartTabIndex != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

    }

    @Override
    protected void processState(State state) {
        // Big landscape is used only when the device is not in portrait and a chart tab exists;
        // any other state, landscape included, goes to the superclass as PORTRAIT. Example:
        // landscape with no Chart tab in the config gives PORTRAIT, and the tab strip stays
        // visible.
        boolean flagForBigLandscape = state != State.PORTRAIT && chartTabIndex != null;

        State processState = flagForBigLandscape ? State.LANDSCAPE_BIG : State.PORTRAIT;
        super.processState(processState);

        viewHolder.sliding_tabs.setVisibility(flagForBigLandscape ? View.GONE : View.VISIBLE);

        // Entering big landscape remembers the current tab and jumps to the chart; leaving it
        // returns to the remembered tab. Swiping is disabled while the tab strip is hidden, so the
        // pager stays on the chart.
        if (flagForBigLandscape) {
            portraitTabIndex = viewHolder.viewPager.getCurrentItem();
            viewHolder.viewPager.setCurrentItem(chartTabIndex);
        } else if (portraitTabIndex != null) {
            viewHolder.viewPager.setCurrentItem(portraitTabIndex);
        }
        viewHolder.viewPager.setPagingEnabled(!flagForBigLandscape);
    }


    /**
     * Replaces any existing toolbar menu with the trade menu variant chosen by configuration and
     * routes clicks on the trade item to launchStockTradeScreen; other items return false, so the
     * click is not consumed.
     */
    public void initTradeButton() {
        //init trade button on action bar
        toolbar.getMenu().clear();

        int tradeButtonAppearanceType = DataManager.getInstance().getApplicationConfigurator().getTradeButtonAppearanceType();
        // Any value other than the image type falls back to the text menu.
        toolbar.inflateMenu(tradeButtonAppearanceType == ApplicationConfigurator.BUTTON_APPEARANCE_TYPE_IMAGE ? R.menu.trade_menu_image : R.menu.trade_menu_text);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.StockInfoTradeButton) {
                    launchStockTradeScreen();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Reopens QuoteDetailsActivity with the TradeFragment class under fragmentClassData and the
     * current security under selectedSecurity, so the trade screen is for the same security.
     */
    private void launchStockTradeScreen() {
        Intent intent = new Intent(this, QuoteDetailsActivity.class);
        intent.putExtra("fragmentClassData", TradeFragment.class);
        intent.putExtra("selectedSecurity", security);

        startActivity(intent);
    }

    private void initActionBar(Bundle savedInstanceState) {

        // Any tabs already held would otherwise stay. Without clearing, new tabs
        // would be appended after them and every index would shift.
        TAB_LISTENERS.clear();

        SecurityDetailsTabsConfig tabsConfig = DataManager.getInstance().getApplicationConfigurator().getSecurityDetailsTabsConfig();

        for (SecurityDetailsTabsConfig.TabType tab : tabsConfig.getRegularTabs()) {
            switch (tab) {
            case Chart:
                createAddTab(savedInstanceState, ChartFragment.class, R.id.ChartTab, R.drawable.transparent_button, R.string.chartMobile, "Chart screen was opened");
                // The chart was just appended, so its position is the last index; it is read right
                // here because later tabs are appended after it.
                chartTabIndex = TAB_LISTENERS.size() - 1;
                break;
            case News:
                createAddTab(savedInstanceState, NewsListFragment.class, R.id.NewsTab, R.drawable.transparent_button, R.string.newsMobile, "News was opened");
                break;
            case Options:
                // options not applicable for option security
                if (security == null || !(security instanceof WatchListSecurity) || !EtnaSecurityType.Option.equals(((WatchListSecurity) security).getSecurityType())) {
                    createAddTab(savedInstanceState, OptionChainFragment.class, R.id.OptionChainTab, R.drawable.transparent_button, R.string.optionsMobile, "Options was opened");
                }
                break;
            case MarketDepth:
                createAddTab(savedInstanceState, MarketDepthFragment.class, R.id.MarketDepthTab, R.drawable.transparent_button, R.string.marketDepthMobile, "Market Depth was opened");
            }
        }

        // Custom web tabs always come after all regular tabs, which getCustomTabFor relies on to
        // map a position back to its config entry; they all use ResearchWebFragment and the same
        // tab id and differ only by name.
        for (SecurityDetailsTabsConfig.WebInfoTab tab : tabsConfig.getCustomTabs()) {
            String tabName = tab.getName();
            createAddTab(savedInstanceState, ResearchWebFragment.class, R.id.ResearchTab, R.drawable.transparent_button, tabName, tabName + " screen was opened");
        }

        // Initialize the ViewPager and set an adapter
        SampleFragmentPagerAdapter adapter = new SampleFragmentPagerAdapter(getSupportFragmentManager(), this, TAB_LISTENERS);
        // The adapter receives TAB_LISTENERS only after every tab has been added above.
        viewHolder.viewPager.setAdapter(adapter);
        viewHolder.viewPager.setCurrentItem(0);

        viewHolder.sliding_tabs.setupWithViewPager(viewHolder.viewPager);
        // Fixed mode spreads up to three tabs across the width on phones; four or more tabs, or
        // any tablet, use scrollable mode. Example: Chart, News and Options on a phone give fixed
        // tabs.
        viewHolder.sliding_tabs.setTabMode(viewHolder.viewPager.getAdapter().getCount() <= 3 && !Constant.IS_TABLET ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);

        int position = viewHolder.viewPager.getCurrentItem();
        if (position != viewHolder.viewPager.getCurrentItem()) {
            viewHolder.viewPager.setCurrentItem(position, true);
        }
    }

    /**
     * Finds the tab holding this fragment and offsets its position by customTabs.size() minus the
     * total tab count, which works because custom tabs were added last. Example: 3 regular and 2
     * custom tabs give delta -3, so position 3 maps to custom tab 0. Returns null when no tab
     * holds the fragment.
     */
    public SecurityDetailsTabsConfig.WebInfoTab getCustomTabFor(Fragment fragment) {
        for (int i = 0; i < TAB_LISTENERS.size(); i++) {
            if (TAB_LISTENERS.get(i).getTabFragment().equals(fragment)) {
                List<SecurityDetailsTabsConfig.WebInfoTab> customTabs = DataManager.getInstance().getApplicationConfigurator().getSecurityDetailsTabsConfig().getCustomTabs();
                int delta = customTabs.size() - TAB_LISTENERS.size();
                return customTabs.get(i + delta);
            }
        }
        return null;
    }

    /**
     * Resolves the title string resource and builds a tab with no footer.
     */
    private void createAddTab(Bundle savedInstanceState, Class<?> fragType,final int tabResId, final int imageResId, final int titleResId, final String flurryEventTab) {
        createAddTab(savedInstanceState, fragType, null, tabResId, imageResId, getString(titleResId), flurryEventTab);
    }

    /**
     * Builds a tab with an already resolved title, such as a custom tab name, and no footer.
     */
    private void createAddTab(Bundle savedInstanceState, Class<?> fragType,final int tabResId, final int imageResId,final String tabName, final String flurryEventTab) {
        createAddTab(savedInstanceState, fragType, null, tabResId, imageResId, tabName, flurryEventTab);
    }

    /**
     * Fragment and footer are both looked up under the position this tab is about to take,
     * TAB_LISTENERS.size() before the put, which matches the index i used by onSaveInstanceState.
     * A null footer type gives a null footer.
     */
    private void createAddTab(Bundle savedInstanceState, Class<?> fragType, Class<?> typeFooter, final int tabResId, final int imageResId, final String tabName, final String flurryEventTab) {

        Fragment fragment = loadOrInstantiateFragment(savedInstanceState, fragType, TAB_LISTENERS.size());
        Fragment footer = loadOrInstantiateFragment(savedInstanceState, typeFooter, TAB_LISTENERS.size());

        TAB_LISTENERS.put(TAB_LISTENERS.size(), new Tab(fragment, footer, tabResId, imageResId, tabName, flurryEventTab));
    }

    /**
     * Returns the fragment saved under the class name and tab position when recreating, otherwise a
     * new instance; a null type yields null.
     */
    private Fragment loadOrInstantiateFragment(Bundle savedInstanceState, Class<?> type, int position) {
        FragmentManager fragMgr = getSupportFragmentManager();

        Fragment fragment = null;

        if (savedInstanceState != null && type != null) {
            fragment = fragMgr.getFragment(savedInstanceState, type.getName() + position);
        }

        // A new instance is made both on first creation and when nothing was saved under the key,
        // for example for a tab whose fragment was not added when state was saved.
        return fragment == null && type != null ? Fragment.instantiate(this, type.getName()) : fragment;
    }


    /**
     * Compares by class, not by instance, so any fragment of the same type as the current tab's
     * fragment counts as selected; the result is false when the current position has no tab.
     */
    @SuppressWarnings("unused")
	public boolean isItemSelected(Fragment fragment) {
        int position = viewHolder.viewPager.getCurrentItem();

        return TAB_LISTENERS.indexOfKey(position) >= 0 && TAB_LISTENERS.get(position).getTabFragment().getClass() == fragment.getClass();
    }

    /**
     * Calls onBackPressed on every tab fragment that is a BaseFragment, shown or not; footers are
     * not notified.
     */
    private void notifyFragments() {
        for (int i = 0; i < TAB_LISTENERS.size(); i++) {
            Fragment fragment = TAB_LISTENERS.get(i).getTabFragment();
            if (fragment instanceof BaseFragment) {
                ((BaseFragment)fragment).onBackPressed();
            }
        }
    }

    @Override
    public void finish() {
        // Tab fragments are notified before the activity finishes.
        notifyFragments();
        super.finish();
    }

    /**
     * Looks up the pager and tab strip once; it must be created after the tabs layout is inflated
     * in onCreate.
     */
    private class ScreenViewHolderPrivate {
        private CustomViewPager viewPager;

        private TabLayout sliding_tabs;

        public ScreenViewHolderPrivate() {
            viewPager = (CustomViewPager) findViewById(R.id.pagerContent);
            sliding_tabs = (TabLayout) findViewById(R.id.sliding_tabs);
        }
    }
}
