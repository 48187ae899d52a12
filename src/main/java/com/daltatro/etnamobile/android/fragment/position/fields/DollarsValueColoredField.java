package com.daltatro.etnamobile.android.fragment.position.fields;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

/**
 * Abstract class for position fields shown as dollars and colored by the sign of their value.
 */
public abstract class DollarsValueColoredField extends ValueColoredField {
    @Override
    protected String getFieldFormatted(final Context context, final Position position, final Double rawValue) {
        return FieldFormatUtil.getDollarsFormatted(context, position.getQuantity(), rawValue, position.getQuote(), true);
    }
}
