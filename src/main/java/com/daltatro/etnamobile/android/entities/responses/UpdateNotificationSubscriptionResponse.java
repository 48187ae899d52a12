/*
 * Response whose result is the NotificationInfo returned after an update.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.NotificationInfo;

public class UpdateNotificationSubscriptionResponse extends Response<NotificationInfo> {
}
