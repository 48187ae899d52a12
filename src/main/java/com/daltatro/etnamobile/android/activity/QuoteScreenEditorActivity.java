/*
 * Builds a two-page editor screen, with a pager and tab strip showing a watch list symbols page
 * and a quote columns page. Each page is a Tab in TAB_LISTENERS, filled in onCreate by
 * createAddTab. createAddTab reuses a fragment restored from the saved bundle under its class
 * name, which is the key onSaveInstanceState writes, or else creates a new one. Selecting a page
 * logs its analytics event and rebuilds the toolbar menu from that page's fragment. Back presses
 * and finish pass onBackPressed to every page fragment that is a BaseFragment.
 */
package com.daltatro.etnamobile.android.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.SampleFragmentPagerAdapter;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.fragment.BaseFragment;
import com.daltatro.etnamobile.android.fragment.Tab;
import com.daltatro.etnamobile.android.fragment.watchlist.QuoteColumnEditorFragment;
import com.daltatro.etnamobile.android.fragment.watchlist.WatchListEditorFragment;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.views.pager.CustomViewPager;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The tab list belongs to this instance. initActionBar clears and rebuilds it on each onCreate.
 * Keys are always 0..n-1, so get(i) in the loops below is both key and position.
 */
public class QuoteScreenEditorActivity extends SessionActivity {

    /**
     * The pager adapter is given this same array, so it must be filled before the adapter is built
     * in initActionBar.
     */
    private final SparseArray<Tab> TAB_LISTENERS = new SparseArray<>();
    private ScreenViewHolder vh;

    // ================================================================
    // Constructors
    // ================================================================

    public QuoteScreenEditorActivity() {
        // The layout given here must contain the pagerContent and sliding_tabs views that
        // ScreenViewHolder looks up.
        super(R.layout.quote_screen_editor_swipe_layout, new ArrayList<ResponseType>());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder finds its views as it is constructed, so it is created after super.onCreate
        // and before initActionBar uses it.
        vh = new ScreenViewHolder();
        initActionBar(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        // Each added fragment is stored under its class name, the same key
        // loadOrInstantiateFragment reads back when the activity is re-created.
        super.onSaveInstanceState(outState);
        final FragmentManager fm = getSupportFragmentManager();

        for (int i = 0; i < TAB_LISTENERS.size(); i++) {
            Fragment fragment = TAB_LISTENERS.get(i).getTabFragment();
            if (fragment != null && fragment.isAdded()) {
                fm.putFragment(outState, fragment.getClass().getName(), fragment);
            }

            // The footer is checked for null because a tab added without a footer class gets a
            // null footer fragment.
            fragment = TAB_LISTENERS.get(i).getTabFooter();
            if (fragment != null && fragment.isAdded()) {
                fm.putFragment(outState, fragment.getClass().getName(), fragment);
            }
        }
    }

    private void initActionBar(Bundle savedInstanceState) {
        // Starting from an empty array makes the size-based keys in createAddTab come out as 0 for
        // the watch list page and 1 for the columns page.
        TAB_LISTENERS.clear();

        createAddTab(savedInstanceState,
                WatchListEditorFragment.class,
                R.id.WatchListEditorTab,
                R.drawable.transparent_button,
                R.string.symbolsMobile,
                "Watchlist editor screen was opened");

        createAddTab(savedInstanceState,
                QuoteColumnEditorFragment.class,
                R.id.QuoteColumnsEditorTab,
                R.drawable.transparent_button,
                R.string.columnsMobile,
                "Quotes columns editor screen was opened");

        SampleFragmentPagerAdapter adapterViewPager = new SampleFragmentPagerAdapter(getSupportFragmentManager(), this, TAB_LISTENERS);
        vh.viewPager.setAdapter(adapterViewPager);
        vh.viewPager.setCurrentItem(0);
        vh.sliding_tabs.setupWithViewPager(vh.viewPager);
        // A tap on a tab or a swipe both select the page, so each tab gets its menu and event.
        vh.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                initTab(position);
            }
        });

        // Tabs scroll only with more than three pages on a phone; with the two pages here the
        // strip is fixed on every device.
        vh.sliding_tabs.setTabMode(((vh.viewPager.getAdapter().getCount() > 3) && !Constant.IS_TABLET) ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);

        final int position = vh.viewPager.getCurrentItem();
        if (position != vh.viewPager.getCurrentItem()) {
            vh.viewPager.setCurrentItem(position, true);
        } else {
            // The page listener was attached after setCurrentItem(0), so no selection event fires
            // for the first page; calling initTab directly still gives it its menu and log event.
            initTab(position);
        }
    }

    private void initTab(int position) {
        final Tab tab = TAB_LISTENERS.get(position);
        FlurryAgent.logEvent(tab.getFlurryLogStr());
        // The menu is cleared before the page fragment adds its items, so items from the
        // previously selected page don't remain.
        toolbar.getMenu().clear();

        Fragment fragment = tab.getTabFragment();
        // Only BaseFragment pages add menu items; any other fragment leaves the toolbar menu
        // empty.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).initMenu(toolbar);
        }
    }

    private Fragment loadOrInstantiateFragment(Bundle savedState, Class fragmentClass) {
        Fragment fragment;
        FragmentManager fm = getSupportFragmentManager();
        // A fragment can be restored only when a saved bundle exists; a null class yields null
        // here and below, which is how a tab gets no footer.
        fragment = (savedState != null && fragmentClass != null) ? fm.getFragment(savedState, fragmentClass.getName()) : null;
        // When nothing was restored, a new instance is created from the class name through
        // Fragment.instantiate.
        return (fragment == null && fragmentClass != null) ? Fragment.instantiate(this, fragmentClass.getName())
                : fragment;
    }

    private void createAddTab(Bundle savedInstanceState,
                              Class fragmentClass,
                              int tabId,
                              int iconId,
                              int title,
                              String flurryLog) {
        // Tabs without a footer pass null as the footer class.
        createAddTab(savedInstanceState, fragmentClass, null, tabId, iconId, title, flurryLog);
    }

    private void createAddTab(Bundle savedInstanceState,
                              Class fragmentClass,
                              Class footerClass,
                              int tabId,
                              int iconId,
                              int title,
                              String flurryLog) {
        final Fragment tabFragment = loadOrInstantiateFragment(savedInstanceState, fragmentClass);
        final Fragment footerFragment = loadOrInstantiateFragment(savedInstanceState, footerClass);
        // The next key is the current size, so the keys run 0, 1, … in call order and match the
        // page positions.
        TAB_LISTENERS.put(TAB_LISTENERS.size(), new Tab(tabFragment, footerFragment, tabId, iconId, getString(title), flurryLog));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Every page fragment is told, not only the visible one.
        notifyFragments();
    }

    public boolean isItemSelected(Fragment fragment) {
        int currentItem = vh.viewPager.getCurrentItem();
        // indexOfKey is negative when the current page has no entry, and the && stops before get
        // would return null.
        int keyIndex = TAB_LISTENERS.indexOfKey(currentItem);
        // The comparison is by exact class, so an instance of a subclass doesn't count as
        // selected.
        return (keyIndex >= 0) && (TAB_LISTENERS.get(currentItem).getTabFragment().getClass() == fragment.getClass());
    }

    private void notifyFragments() {
        for (int i = 0; i < TAB_LISTENERS.size(); i++) {
            Fragment fragment = TAB_LISTENERS.get(i).getTabFragment();
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onBackPressed();
            }
        }
    }

    @Override
    public void finish() {
        // Fragments are notified before the activity finishes.
        notifyFragments();
        super.finish();
    }

    // ================================================================
    // Inner classes
    // ================================================================

    private class ScreenViewHolder {
        /**
         * These initializers run when the holder is constructed and search the activity's current
         * content view.
         */
        private CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.pagerContent);
        private TabLayout sliding_tabs = (TabLayout) findViewById(R.id.sliding_tabs);
    }
}
