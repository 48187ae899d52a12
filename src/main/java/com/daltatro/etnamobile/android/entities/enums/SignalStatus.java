package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/**
 * State of a strategy signal: its trade still open, or closed.
 */
public enum SignalStatus {
    Open(R.string.signalOpenMobile),
    Closed(R.string.signalClosedMobile);

    private final int displayNameResId;

    SignalStatus(int displayNameResId) {
        this.displayNameResId = displayNameResId;
    }

    public int getDisplayNameResId() {
        return displayNameResId;
    }
}
