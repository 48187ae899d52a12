/*
 * Base class for position fields that are shown as dollar amounts and have no behavior. Subclasses
 * supply the comparator and the header strings.
 */
package com.daltatro.etnamobile.android.fragment.position.fields;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

/**
 * Abstract class for position fields shown as dollars in the neutral color.
 */
public abstract class DollarsField extends BasePositionSortableField {
    @Override
    protected String getFieldFormatted(final Context context, final Position position, final Double rawValue) {
        // Besides the raw value, the formatter gets the position's quantity, its quote and the
        // flag true.
        return FieldFormatUtil.getDollarsFormatted(context, position.getQuantity(), rawValue, position.getQuote(), true);
    }

    @Override
    protected FieldBehavior getFieldBehavior(final Position entity) {
        return null;
    }
}
