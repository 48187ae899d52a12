/*
 * Supplies spinner text for expiration entries, formatting each one through FieldFormatUtil and
 * showing a prompt when nothing is selected.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.List;

public class ExpirationDatesCustomSpinnerAdapter extends CustomSpinnerAdapter<Expiration> {

    private boolean disabledMode = false;


    public ExpirationDatesCustomSpinnerAdapter(Context context, List<Expiration> elements) {
        super(context,elements);
    }

    public ExpirationDatesCustomSpinnerAdapter(Context context, List<Expiration> elements, boolean disabledMode) {
        super(context,elements);
        this.disabledMode = disabledMode;
    }

    @Override
    protected String itemToText(int position) {
        // A negative position, such as -1, means no selection and yields the selectDateMobile
        // prompt instead of an item. disabledMode comes from the three-argument constructor, is
        // false otherwise, and is passed on to the formatter.
        if (position >= 0) {
            return FieldFormatUtil.getExpirationFormatted(getContext(), getItem(position), disabledMode);
        } else {
            return getContext().getString(R.string.selectDateMobile);
        }
    }
}
