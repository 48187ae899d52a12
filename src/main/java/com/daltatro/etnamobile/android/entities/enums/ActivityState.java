package com.daltatro.etnamobile.android.entities.enums;

/**
 * What the login screen does when it resumes: stay, or reopen password recovery or registration.
 */
public enum ActivityState {
    LOGIN,
    RESTORE_PASSWORD,
    REGISTRATION
}
