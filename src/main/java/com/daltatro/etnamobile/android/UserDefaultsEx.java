/*
 * Serializable holder of per-user display preferences: strike range position, chart time frame,
 * quote list mode, theme and whether quote details are expanded. Fields start at the defaults
 * shown, and the setters change only the in-memory values. updateDefaultUserSettings copies the
 * theme from ExtendedUserSettings and persists the whole object through AccountInfoStoreManager.
 */
package com.daltatro.etnamobile.android;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.enums.ChartInterval;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;
import com.daltatro.etnamobile.android.entities.enums.Theme;
import com.daltatro.etnamobile.android.entities.settings.ExtendedUserSettings;
import com.daltatro.etnamobile.android.fragment.watchlist.QuotesFragmentEx;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;

import java.io.Serializable;

public class UserDefaultsEx implements Serializable {

    private int chosenStrikeRangePosition = 0;
    /**
     * The default time frame pairs ChartPeriod.FIFTEEN_MINUTES with ChartInterval.OneWeek.
     */
    private ChartTimeFrameContainer chartTimeFrameContainer = new ChartTimeFrameContainer(ChartPeriod.FIFTEEN_MINUTES, ChartInterval.OneWeek);
    private QuotesFragmentEx.QuoteMasterAdapter.Mode quoteMasterAdapterMode = QuotesFragmentEx.QuoteMasterAdapter.Mode.TILE_MODE;
    /**
     * The first declared Theme constant is the default, so reordering that enum changes the
     * default theme.
     */
    private Theme theme = Theme.values()[0];
    private boolean quoteDetailsExpanded = false;

    public UserDefaultsEx() {

    }

    public int getChosenStrikeRangePosition() {
        return chosenStrikeRangePosition;
    }

    public void setChosenStrikeRangePosition(int chosenStrikeRangePosition) {
        this.chosenStrikeRangePosition = chosenStrikeRangePosition;
    }

    public ChartTimeFrameContainer getChartTimeFrameContainer() {
        return chartTimeFrameContainer;
    }

    public void setChartTimeFrameContainer(ChartTimeFrameContainer chartTimeFrameContainer) {
        this.chartTimeFrameContainer = chartTimeFrameContainer;
    }

    public QuotesFragmentEx.QuoteMasterAdapter.Mode getQuoteMasterAdapterMode() {
        return quoteMasterAdapterMode;
    }

    public void setQuoteMasterAdapterMode(QuotesFragmentEx.QuoteMasterAdapter.Mode quoteMasterAdapterMode) {
        this.quoteMasterAdapterMode = quoteMasterAdapterMode;
    }

    /**
     * Only the theme is taken from the settings; every other field is saved with its current
     * value, and each call writes the object again.
     */
    public void updateDefaultUserSettings(Context context, ExtendedUserSettings extendedUserSettings) {
        this.theme = extendedUserSettings.getTheme();
        AccountInfoStoreManager.saveUserDefaults(context, this);
    }

    public Theme getTheme() {
        return theme;
    }

    public boolean isQuoteDetailsExpanded() {
        return quoteDetailsExpanded;
    }

    public void setQuoteDetailsExpanded(boolean quoteDetailsExpanded) {
        this.quoteDetailsExpanded = quoteDetailsExpanded;
    }
}
