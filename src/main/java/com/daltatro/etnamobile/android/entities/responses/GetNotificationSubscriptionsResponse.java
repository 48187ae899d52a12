/*
 * Response whose result is the list of NotificationInfo subscriptions for a user.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.NotificationInfo;
import java.util.List;

public class GetNotificationSubscriptionsResponse extends Response<List<NotificationInfo>> {
}
