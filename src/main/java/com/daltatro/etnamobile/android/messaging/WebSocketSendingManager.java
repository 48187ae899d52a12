/*
 * Declares the lifecycle of a streaming connection: set up with a Context, connect with user,
 * session, account and candidate addresses, subscribe and unsubscribe by entity and key, clear
 * data, disconnect, and report connection, session, address and streamer type.
 */
package com.daltatro.etnamobile.android.messaging;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.UrlInfo;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;

import java.util.List;

public interface WebSocketSendingManager {

    void init(Context context);

    void connect(long userId, String sessionId, int accountId, List<UrlInfo> addresses) throws UnsupportedOperationException;

    void subscribe(SubscribeEntity entity, String key);

    void unsubscribe(SubscribeEntity entity, String key);

    void clearData();

    void disconnect();

    boolean isConnected();

    boolean isSessionOpened();

    String getCurrentStreamingAddressDescription();

    StreamerType getStreamerType();

}
