package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/**
 * Call or put. The names are those of option names and order names.
 */
public enum OptionType {
    Call(R.string.callMobile),
    Put(R.string.putMobile);

    private final int nameResId;

    OptionType(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getNameResId() {
        return nameResId;
    }
}
