/*
 * Request that sends a UserOperation under the URL name "get-notification-subscriptions" and tags
 * its reply as GET_NOTIFICATION_SUBSCRIPTIONS.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.UserOperation;

public class GetNotificationSubscriptionsMessage extends BaseRestMessage {

    private static final String URL = "get-notification-subscriptions";

    /**
     * The same UserOperation payload type serves GetSettingsMessage, GetStrategiesMessage and
     * GetUserPriceAlertsMessage.
     */
    public GetNotificationSubscriptionsMessage(UserOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_NOTIFICATION_SUBSCRIPTIONS;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
