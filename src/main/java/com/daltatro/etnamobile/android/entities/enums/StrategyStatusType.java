/*
 * Pairs each strategy session state with the string resource that labels it; the stopped state
 * uses the resource named stoppedAlertStatusMobile.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/**
 * State of a strategy session.
 */
public enum StrategyStatusType {
    StatusActive(R.string.activeStrategyStatusMobile),
    StatusStopped(R.string.stoppedAlertStatusMobile);

    private final int nameResId;

    StrategyStatusType(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getNameResId() {
        return nameResId;
    }
}
