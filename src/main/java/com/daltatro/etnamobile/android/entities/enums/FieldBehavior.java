/*
 * Pairs rise, fall and neutral quote movement with a theme attribute id, which must be resolved
 * against the current theme to get a color.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

public enum FieldBehavior {
    RISE(R.attr.quoteFieldRiseColor),
    FALL(R.attr.quoteFieldFallColor),
    NEUTRAL(R.attr.quoteFieldNeutralColor);

    private int colorId;

    FieldBehavior(int colorId) {
        this.colorId = colorId;
    }

    public int getColorId() {
        return colorId;
    }
}
