/*
 * Holds the fixed settings of one tab: id, icon resource, title, its content fragment, a footer
 * fragment and a string used for Flurry logging. All fields are set once in the constructor and
 * only read afterwards.
 */
package com.daltatro.etnamobile.android.fragment;

import android.support.v4.app.Fragment;

public class Tab {

    private int tabId;
    private int tabIconResource;
    private String tabTitle;
    private Fragment tabFragment;
    private Fragment tabFooter;
    private String flurryLogStr;

    /**
     * Note the argument order: both fragments come first, then the id, icon, title and log string.
     */
    public Tab(Fragment tabFragment, Fragment tabFooter,int id, int tabIconResource, String tabTitle, String flurryLogStr) {
        this.tabId = id;
        this.tabIconResource = tabIconResource;
        this.tabTitle = tabTitle;
        this.tabFragment = tabFragment;
        this.tabFooter = tabFooter;
        this.flurryLogStr = flurryLogStr;
    }

    public int getTabId() {
        return tabId;
    }

    public int getTabIconResource() {
        return tabIconResource;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public Fragment getTabFragment() {
        return tabFragment;
    }

    public Fragment getTabFooter() {
        return tabFooter;
    }

    public String getFlurryLogStr() {
        return flurryLogStr;
    }
}
