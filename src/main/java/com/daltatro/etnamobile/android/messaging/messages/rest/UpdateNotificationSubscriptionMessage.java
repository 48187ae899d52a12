/*
 * Request that sends an UpdateNotificationSubscriptionOperation under the URL name
 * "update-notification-subscription" and tags its reply as UPDATE_NOTIFICATION_SUBSCRIPTION.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.UpdateNotificationSubscriptionOperation;

public class UpdateNotificationSubscriptionMessage extends BaseRestMessage {

    private static final String URL = "update-notification-subscription";

    /**
     * The write side of GetNotificationSubscriptionsMessage, which reads with a UserOperation;
     * this class keeps only its payload.
     */
    public UpdateNotificationSubscriptionMessage(UpdateNotificationSubscriptionOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.UPDATE_NOTIFICATION_SUBSCRIPTION;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
