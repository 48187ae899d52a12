/*
 * Maps each position side, long or short, to the string resource that names it on screen.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

public enum PositionSide {
    LONG(R.string.longPositionMobile),
    SHORT(R.string.shortPositionMobile);

    private final int nameID;

    PositionSide(int nameID) {
        this.nameID = nameID;
    }

    public int getNameID() {
        return nameID;
    }
}
