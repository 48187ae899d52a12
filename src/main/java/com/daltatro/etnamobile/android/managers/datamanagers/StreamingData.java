/*
 * Starts or stops a data source's streams through the WebSocketSendingManager passed in.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;

public interface StreamingData {

    void subscribeData(WebSocketSendingManager sendingManager);

    void unsubscribeData(WebSocketSendingManager sendingManager);
}
