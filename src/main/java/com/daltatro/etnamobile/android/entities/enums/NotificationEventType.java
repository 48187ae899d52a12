/*
 * Enumerates notification event kinds; the constants carry no data, only their names and ordinals.
 */
package com.daltatro.etnamobile.android.entities.enums;

public enum NotificationEventType {
    OrderExecution,
    OrderOnReview,
    OrderPlacement,
    OrderReplacement,
    OrderForReview,
    PriceAlert,
    RejectedAccountRequest,
    ApprovedAccountRequestByClearing
}
