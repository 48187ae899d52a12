package com.daltatro.etnamobile.android.entities.enums;

/**
 * State of a notification subscription: delivered (active) or paused (suspended).
 */
public enum NotificationState {
    active,
    suspended;

    public boolean isActive() {
        return this == active;
    }
}
