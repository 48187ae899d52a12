package com.daltatro.etnamobile.android.entities.enums;

/**
 * Channels a notification is delivered on.
 */
public enum NotificationChannelType {
    Push,
    Sms,
    Email
}
