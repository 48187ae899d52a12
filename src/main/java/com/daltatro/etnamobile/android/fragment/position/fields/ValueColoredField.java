package com.daltatro.etnamobile.android.fragment.position.fields;

import android.content.Context;

import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;

/**
 * Abstract class for field which raw value is numeric and should color itself accordingly.
 */
public abstract class ValueColoredField extends BasePositionSortableField {
    @Override
    protected int getFieldColor(Context context, Position position, Double rawValue) {
        // Color is picked from the raw value by the hosting activity, so context must be a
        // BaseToolbarActivity.
        return ((BaseToolbarActivity)context).getFieldColorByValue(rawValue);
    }

    @Override
    protected FieldBehavior getFieldBehavior(final Position entity) {
        // Value-colored fields carry no behavior; only their color changes.
        return null;
    }
}
