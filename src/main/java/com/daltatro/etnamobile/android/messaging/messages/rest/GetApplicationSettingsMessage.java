/*
 * A REST message that requests application settings from get-application-settings, passing a
 * Ticket to BaseRestMessage and tagging the reply GET_APP_SETTINGS.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;

import org.springframework.http.HttpMethod;

public class GetApplicationSettingsMessage extends BaseRestMessage {

    private static final String URL = "get-application-settings";

    public GetApplicationSettingsMessage(Ticket ticket) {
        super(ticket);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_APP_SETTINGS;
    }

    /**
     * Overrides the inherited method so this request is sent as a GET.
     */
    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
