/*
 * User operation carrying one NotificationInfo for the given user; the info is kept by reference
 * and has no getter here.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.NotificationInfo;

public class UpdateNotificationSubscriptionOperation extends UserOperation {
    private NotificationInfo notificationInfo;

    public UpdateNotificationSubscriptionOperation(String ticket, long userId, NotificationInfo notificationInfo) {
        super(ticket, userId);
        this.notificationInfo = notificationInfo;
    }
}
