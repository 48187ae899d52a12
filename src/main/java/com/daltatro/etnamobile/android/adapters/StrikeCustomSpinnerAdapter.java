/*
 * Spinner adapter for strike choices. Each entry is labeled by its strike with two decimals, and a
 * negative position gets a prompt to pick a strike.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.picker.PickerStrikeEntity;
import com.daltatro.etnamobile.android.utils.NumberFormatter;

import java.util.List;

class StrikeCustomSpinnerAdapter extends CustomSpinnerAdapter<PickerStrikeEntity> {
    private double MIN;
    private double MAX;
    private Double lastValue=0.0;


    StrikeCustomSpinnerAdapter(@NonNull Context context, @NonNull List<PickerStrikeEntity> objects) {
        super(context, objects);
    }

    @Override
    protected String itemToText(int position) {
        if (position >= 0) {
            PickerStrikeEntity item = getItem(position);
            return NumberFormatter.format(item.getStrike(), 2);
        }
        return getContext().getString(R.string.selectStrikePromptMobile);
    }

    void updateLast(Quote currentQuote) {
        // Takes the quote's last price only while lastValue is still 0.0, so the first non-null
        // last price is kept and later quotes are ignored. A last price of exactly 0.0 leaves the
        // value open for the next quote.
        if(lastValue==0.0){
            if (currentQuote != null && currentQuote.getLast() != null) {
                lastValue = currentQuote.getLast();
                notifyDataSetChanged();
            }
        }
    }

}
