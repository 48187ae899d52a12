/*
 * The colours are theme attribute ids (R.attr), not colour values, so they must be resolved
 * against the current theme before use.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/**
 * Market state of an exchange, with the colour and the text of the toast that announces it.
 */
public enum ExchangeState {
    /**
     * undefined and extendedHoursOpened share the neutral colour, closed and extendedHoursClosed
     * the negative one, and opened uses the rise colour of quote fields.
     */
    undefined(R.attr.colorToastNeutral, R.string.undefinedMobile),
    opened(R.attr.quoteFieldRiseColor, R.string.marketOpenedMobile),
    closed(R.attr.colorToastNegative, R.string.marketClosedMobile),
    extendedHoursOpened(R.attr.colorToastNeutral, R.string.extendedHoursOpenedMobile),
    extendedHoursClosed(R.attr.colorToastNegative, R.string.extendedHoursClosedMobile);

    private final int colorAttr;
    private final int descriptionResId;

    ExchangeState(int colorAttr, int descriptionResId) {
        this.colorAttr = colorAttr;
        this.descriptionResId = descriptionResId;
    }

    public int getColorAttr() {
        return colorAttr;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }
}
