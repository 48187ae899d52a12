/*
 * Enumerates order durations, each tied to a label string and the id of the button that selects
 * it. getByButtonId turns a tapped button back into its duration.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.adapters.DisplayNameResIdProvider;

public enum TimeInForce implements DisplayNameResIdProvider {

    Day(R.string.dayMobile, R.id.dayBtn),
    GoodTillCancel(R.string.durationGTCMobile, R.id.goodTillCancelBtn),
    AtTheOpening(R.string.durationAtTheOpeningMobile, R.id.atTheOpeningBtn),
    ImmediateOrCancel(R.string.durationImmediateOrCancelMobile, R.id.immediateOrCancelBtn),
    FillOrKill(R.string.durationFillOrKillMobile, R.id.fillOrKillBtn),
    GoodTillCrossing(R.string.durationGTXMobile, R.id.goodTillCrossingBtn),
    GoodTillDate(R.string.durationGTDMobile, R.id.goodTillDateBtn),
    /**
     * These three fillers keep GoodTillTime at ordinal 10. They reuse the null label and dayBtn,
     * so no separate button maps to them.
     */
    Unknown7(R.string.nullPrettyValue,R.id.dayBtn),
    Unknown8(R.string.nullPrettyValue,R.id.dayBtn),
    Unknown9(R.string.nullPrettyValue,R.id.dayBtn),
    GoodTillTime(R.string.durationGTTMobile,R.id.goodTillTimeBtn);

    private final int stringResourceId;
    private final int buttonID;

    TimeInForce(int stringResourceId, int buttonID) {
        this.stringResourceId = stringResourceId;
        this.buttonID = buttonID;
    }

    @Override
    public int getDisplayNameResourceId() {
        return stringResourceId;
    }

    public int getButtonID() {
        return buttonID;
    }

    /**
     * Scans in declaration order and returns the first match. Since dayBtn is shared, Day is
     * declared first and so is always returned for it, never an Unknown entry. An id with no match
     * returns null.
     */
    public static TimeInForce getByButtonId(int id) {
        for (TimeInForce tif : TimeInForce.values()) {
            if (tif.buttonID == id) {
                return tif;
            }
        }
        return null;
    }
}
