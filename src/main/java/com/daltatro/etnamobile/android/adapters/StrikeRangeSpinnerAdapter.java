/*
 * Labels strike range choices in a spinner. It names the user's near-the-money range, the more
 * range and the all range, and shows any other value as a labeled number.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.List;

public class StrikeRangeSpinnerAdapter extends CustomSpinnerAdapter<Integer> {
    private UserSettings userSettings;


    public StrikeRangeSpinnerAdapter(Context context, List<Integer> objects) {
        super(context, objects);
    }

    @Override
    protected String itemToText(final int position) {
        Integer item = getItem(position);
        if (item == null) {
            return null;
        }
        // Without user settings, both named ranges fall back to 0. Item 0 then matches the
        // near-the-money check first and is labeled as that, not as all.
        int nearMoneyRange = userSettings != null ? userSettings.getStrikeRangeNearMoney() : 0;
        int moreRange = userSettings != null ? userSettings.getStrikeRangeMore() : 0;
        // The checks run in order, so a value equal to both ranges takes the near-the-money label.
        // For example, with ranges 10 and 20, item 20 reads as more and item 15 is formatted as a
        // labeled number.
        if (item == nearMoneyRange) {
            return getContext().getString(R.string.nearTheMoneyRangeMobile);
        }
        if (item == moreRange) {
            return getContext().getString(R.string.moreRangeMobile);
        }
        if (item == 0) {
            return getContext().getString(R.string.allRangeMobile);
        }

        return FieldFormatUtil.getLabeledNumberFormatted(getContext(), R.string.strikeRangeMobile, item, 0);
    }

    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }
}
