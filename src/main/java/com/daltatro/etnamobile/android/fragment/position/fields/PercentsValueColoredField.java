package com.daltatro.etnamobile.android.fragment.position.fields;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

/**
 * Abstract class for position fields shown as percents and colored by the sign of their value.
 */
public abstract class PercentsValueColoredField extends ValueColoredField {
    @Override
    protected String getFieldFormatted(final Context context, final Position position, final Double rawValue) {
        return FieldFormatUtil.getPercentsFormatted(context, position.getQuantity(), rawValue, position, true);
    }
}
