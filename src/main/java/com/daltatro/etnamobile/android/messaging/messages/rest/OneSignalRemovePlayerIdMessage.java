/*
 * Keeps OneSignalPlayerIdMessage's inherited path and OneSignalPlayerIdOperation payload, but is
 * sent as HTTP DELETE and tagged DELETE_OS_PLAYER_ID so the removal reply is routed separately
 * from the parent's.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.OneSignalPlayerIdOperation;

import org.springframework.http.HttpMethod;

public class OneSignalRemovePlayerIdMessage extends OneSignalPlayerIdMessage {

    public OneSignalRemovePlayerIdMessage(OneSignalPlayerIdOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.DELETE_OS_PLAYER_ID;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.DELETE;
    }
}
