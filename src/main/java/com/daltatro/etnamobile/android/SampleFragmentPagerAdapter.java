/*
 * Adapts a sparse array of Tab objects, keyed by page position, to a view pager. Each page's
 * fragment, title, icon resource and id are read from the Tab stored at that position. The page
 * count is the array's size, so the keys are expected to run contiguously from 0 without gaps.
 */
package com.daltatro.etnamobile.android;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.daltatro.etnamobile.android.fragment.Tab;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    Context context;
    SparseArray<Tab> TAB_LISTENERS;

    public SampleFragmentPagerAdapter(FragmentManager fm, Context context, SparseArray<Tab> TAB_LISTENERS) {
        super(fm);
        this.context = context;
        this.TAB_LISTENERS = TAB_LISTENERS;
    }

    @Override
    public Fragment getItem(int position) {
        return TAB_LISTENERS.get(position).getTabFragment();
    }

    @Override
    public int getCount() {
        return TAB_LISTENERS.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TAB_LISTENERS.get(position).getTabTitle();
    }

    public int getPageIcon(int position) {

        return TAB_LISTENERS.get(position).getTabIconResource();
    }
    public int getPageId(int position) {
        return TAB_LISTENERS.get(position).getTabId();
    }

}
