/*
 * Keeps one WebSocket streaming connection for its StreamerType. connect stores the credentials
 * and starts a reconnect cycle: a reachability check, then a client built for the address
 * WebSocketAddressManager picks, then a connect. Text frames are parsed as JSON. A successful
 * CreateSession reply opens the session and flushes the subscribe and unsubscribe messages queued
 * while no session existed. Data frames are decoded by entity type and broadcast locally as
 * Response objects. State lives in three atomic flags and in the client, address manager and
 * session id fields, shared by caller threads, socket callbacks and the reconnect Timer thread;
 * init must run before anything that broadcasts, since every state change uses its context
 * reference.
 */
package com.daltatro.etnamobile.android.messaging.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.codebutler.android_websockets.WebSocketClient;
import com.daltatro.etnamobile.android.InternetCallable;
import com.daltatro.etnamobile.android.entities.AccountBalance;
import com.daltatro.etnamobile.android.entities.ActiveSession;
import com.daltatro.etnamobile.android.entities.ChartData;
import com.daltatro.etnamobile.android.entities.ExchangeStatus;
import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.SignalUpdateEntity;
import com.daltatro.etnamobile.android.entities.StrategyPLUpdateEntity;
import com.daltatro.etnamobile.android.entities.StrategyUpdateEntity;
import com.daltatro.etnamobile.android.entities.UrlInfo;
import com.daltatro.etnamobile.android.entities.WatchListContentStreamedEntity;
import com.daltatro.etnamobile.android.entities.WatchListStreamedEntity;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.messaging.messages.websocket.BaseWebSocketMessage;
import com.daltatro.etnamobile.android.messaging.messages.websocket.CreateSessionMessage;
import com.daltatro.etnamobile.android.messaging.messages.websocket.SessionBasedMessage;
import com.daltatro.etnamobile.android.messaging.messages.websocket.SubscribeMessage;
import com.daltatro.etnamobile.android.messaging.messages.websocket.UnSubscribeMessage;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.utils.EventFileLogger;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.utils.Logger;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class TraderWebSocketManager implements WebSocketSendingManager {
    /**
     * Matched against the cmd field of each reply to tell the session-creation result apart from
     * replies to other commands.
     */
    private static final String CREATE_SESSION_COMMAND = "CreateSession.txt";
    /**
     * Arguments in order are base URL, userId, REST session id and the session id chosen in
     * doConnect; for example base B, user 7, REST id r and address id s give
     * B/CreateSession.txt?User=7:r&Password=s&HttpClientType=WebSocket.
     */
    private static final String URL = "%1$s/CreateSession.txt?User=%2$s:%3$s&Password=%4$s&HttpClientType=WebSocket";
    /**
     * Compared with equals, so any other status, including a missing one, goes to onCmdError.
     */
    private static final String STATUS_CODE_OK = "Ok";
    /**
     * Passed to every client built in doConnect, so they go with each handshake.
     */
    private static final List<Pair<String, String>> EXTRA_HEADERS = Arrays.asList(
            new Pair<String, String>("Cookie", "session=abcd"),
            new Pair<String, String>("UserAgent", "android"));

    /**
     * True only between a CreateSession Ok reply and the next doDisconnect or CreateSession error;
     * processMessage reads it under the mQueuedMessages lock to choose between sending and
     * queueing.
     */
    private AtomicBoolean mSessionOpened = new AtomicBoolean(false);
    /**
     * Set by the listener's onConnect and cleared in doDisconnect; connect returns early while it
     * is true.
     */
    private AtomicBoolean mConnected = new AtomicBoolean(false);
    /**
     * True from connect until disconnect; doReconnect does nothing while it is false, and
     * onSocketClosed uses it to choose between scheduling and cancelling retries.
     */
    private AtomicBoolean reconnectRequested = new AtomicBoolean(false);
    private WebSocketClient client;
    /**
     * Every broadcast reads it, and sendResponse skips the broadcast once the reference is empty.
     */
    private WeakReference<Context> contextWeakReference;
    /**
     * Also the lock object that pairs the session-open check with the queue flush.
     */
    private List<SessionBasedMessage> mQueuedMessages = new ArrayList<SessionBasedMessage>();
    /**
     * One Timer for the manager's lifetime; its thread runs ReconnectTimerTask.
     */
    private Timer reconnectTimer;
    /**
     * Non-null exactly while a retry is scheduled, which is how scheduleReconnect and
     * cancelReconnect tell whether one is pending.
     */
    private TimerTask reconnectTimerTask;
    private InternetCallable internetCallable;
    private long userId;
    private String restSessionId;
    private int accountId;
    private List<UrlInfo> addresses;
    private WebSocketAddressManager mWebSocketAddressManager;
    /**
     * Taken from the CreateSession reply and kept across disconnects, so messages built later
     * carry the old value until onSessionOpened overwrites it.
     */
    private String mWebSocketSessionId;
    private StreamerType streamerType;

    public TraderWebSocketManager(StreamerType streamerType) {
        this.streamerType = streamerType;
        reconnectTimer = new Timer();
    }

    @Override
    public void init(Context context) {
        // doReconnect uses the result of its call() to choose between connecting now and retrying
        // later.
        internetCallable = new InternetCallable(context);
        this.contextWeakReference = new WeakReference<>(context);
    }

    @Override
    public void clearData() {
        // Disconnecting first stops retries and drops the session flags; nulling client and
        // address manager then makes doConnect build both anew, and clearing the queue drops
        // subscriptions still waiting for a session.
        disconnect();
        this.client = null;
        this.mWebSocketAddressManager = null;
        this.mQueuedMessages.clear();
    }

    @Override
    public void connect(long userId, String sessionId, int accountId, List<UrlInfo> addresses)
            throws UnsupportedOperationException {
        log("connect called");

        // The values are stored even on the early return, so a retry already pending builds its
        // next client with the latest credentials and addresses.
        this.accountId = accountId;
        this.userId = userId;
        this.restSessionId = sessionId;
        this.addresses = addresses;

        // A repeated connect while connected or while a retry is pending starts nothing new.
        if (isConnected() || isReconnectRequested()) {
            return;
        }

        // Must precede doReconnect, which returns at once while the flag is false.
        setReconnectRequested(true);
        doReconnect();
    }

    @Override
    public void disconnect() {
        log("disconnect called");
        // Cleared before the socket is closed so that a close callback arriving afterwards cancels
        // retries in onSocketClosed instead of scheduling one.
        setReconnectRequested(false);
        cancelReconnect();
        doDisconnect();

        // Empties the address states; the next getCurrentAddress reloads the stored list with
        // every address UNUSED.
        if (mWebSocketAddressManager != null) {
            mWebSocketAddressManager.resetAddresses();
        }
    }

    /**
     * Unlike onSocketClosed it keeps the client object, so doConnect reuses it, and it leaves
     * reconnectRequested and the timer alone.
     */
    public void doDisconnect() {
        log("doDisconnect called");
        // Broadcasts SESSION_CLOSED on every call, even when the session was already closed.
        setSessionOpened(false);
        setConnected(false);
        if (this.client != null) {
            this.client.disconnect();
            log("client disconnected");
        } else {
            log("client is null");
        }
    }

    @Override
    public void subscribe(SubscribeEntity entityType, String keys) {
        SessionBasedMessage message = new SubscribeMessage();
        processMessage(message, entityType, keys);
    }

    @Override
    public void unsubscribe(SubscribeEntity entityType, String keys) {
        SessionBasedMessage message = new UnSubscribeMessage();
        processMessage(message, entityType, keys);
    }

    @Override
    public String getCurrentStreamingAddressDescription() {
        if (mWebSocketAddressManager != null) {
            return mWebSocketAddressManager
                    .getCurrentStreamingAddressDescription();
        } else {
            return "";
        }
    }

    private void processMessage(SessionBasedMessage message,
                                SubscribeEntity entityType, String keys) {
        // entityType must be non-null, since name() is called on it here.
        log(message.getClass().getSimpleName() + ": " + entityType.name()
                + ": " + keys);
        // The id may be stale or null at this point; queued messages get the fresh id in
        // onSessionOpened.
        message.setSessionId(mWebSocketSessionId);
        message.setEntityType(entityType);
        message.setKeys(keys);

        // onSessionOpened sets the flag and flushes under this same lock, so a message is either
        // queued before the flush and sent by it, or sees the flag true and is sent here.
        synchronized (mQueuedMessages) {
            if (mSessionOpened.get()) {
                sendMessage(message);
            } else {
                mQueuedMessages.add(message);
            }
        }
    }

    private void sendMessage(SessionBasedMessage message) {
        // Serialized even without a client so the dropped text can be logged.
        String jsonMessage = JsonUtils.writeValue(message);
        if (client != null) {
            client.send(jsonMessage);
            EventFileLogger.getInstance().writeStreamerSend(streamerType, jsonMessage);
            log("message sent: " + jsonMessage);
        } else {
            log("client is null. message wasn't sent: " + jsonMessage);
        }
    }

    /**
     * A reply with cmd set is treated as a command result judged by its status code; otherwise a
     * frame with an entity type is data; a frame with neither is dropped without a log line.
     */
    private void parseMessage(String response) {
        BaseWebSocketMessage baseMessage = JsonUtils.readObject(response, new TypeToken<BaseWebSocketMessage>() {
        });
        if (baseMessage != null) {
            if (baseMessage.getCmd() != null) {
                if (STATUS_CODE_OK.equals(baseMessage.getStatusCode())) {
                    onCmdOk(baseMessage, response);
                } else {
                    onCmdError(baseMessage, response);
                }
            } else if (baseMessage.getEntityType() != null) {
                onDataMessage(baseMessage, response);
            }
        } else {
            log("ERROR: NOT A BaseWebSocketMessage!");
        }
    }

    private void onCmdOk(BaseWebSocketMessage baseMessage, String originalMessage) {
        // Only a successful CreateSession changes state; the full text is parsed again as
        // CreateSessionMessage to reach its session id.
        if (CREATE_SESSION_COMMAND.equals(baseMessage.getCmd())) {
            CreateSessionMessage createSessionMessage = JsonUtils.readObject(originalMessage, new TypeToken<CreateSessionMessage>() {
            });
            onSessionOpened(createSessionMessage);
        } else {
            log("other message OK");
        }
    }

    private void onCmdError(BaseWebSocketMessage baseMessage, String originalMessage) {
        // On a failed CreateSession both the client and the address manager are discarded, so the
        // next doConnect starts from a fresh address list; receivers get SESSION_CLOSED from
        // setSessionOpened first, then SESSION_REFRESH.
        if (CREATE_SESSION_COMMAND.equals(baseMessage.getCmd())) {
            log("ERROR CREATING SESSION");
            if (client != null) {
                client.disconnect();
            }
            client = null;
            mWebSocketAddressManager = null;
            setSessionOpened(false);
            Response<Object> response = new Response<Object>(
                    new Exception("ERROR CREATING WEB SOCKET SESSION for " + streamerType),
                    ResponseType.SESSION_REFRESH);
            sendResponse(contextWeakReference.get(), response);
        } else {
            log("other message ERROR");
        }
    }

    private void onSessionOpened(CreateSessionMessage createSessionMessage) {
        log("Session Opened");
        synchronized (mQueuedMessages) {
            // The flag is set inside the lock before the flush; see processMessage.
            setSessionOpened(true);
            mWebSocketSessionId = createSessionMessage.getSessionId();
            for (SessionBasedMessage message : mQueuedMessages) {
                log("sending Queued Message: " + message);
                // Queued messages were stamped with whatever id existed when they were built, so
                // each is stamped again.
                message.setSessionId(mWebSocketSessionId);
                sendMessage(message);
            }
            // Cleared after the loop; removing entries inside the for-each would throw
            // ConcurrentModificationException.
            mQueuedMessages.clear();
        }
    }

    /**
     * An entity type not matched below, or a frame that decodes to null, leaves data null, and
     * nothing is broadcast.
     */
    private void onDataMessage(BaseWebSocketMessage baseMessage, String originalMessage) {
        ResponseType responseType = null;
        Object data = null;
        switch (baseMessage.getEntityType()) {
            case Quote:
                responseType = ResponseType.QUOTE_STREAMED;
                data = JsonUtils.readObject(originalMessage, Quote.class);
                break;
            case AccountBalance:
                responseType = ResponseType.ACCOUNT_UPDATE;
                // replace() rewrites the quoted "Items" key in the raw text. The items therefore
                // land in the entity's ItemsStr field.
                data = JsonUtils.readObject(originalMessage.replace("\"Items\"", "\"ItemsStr\""), AccountBalance.Update.class);
                break;
            case Order:
                responseType = ResponseType.ORDER_UPDATE;
                // legs are read into the LegsStr field
                data = JsonUtils.readObject(originalMessage.replace("Legs", "LegsStr"), Order.Update.class);
                break;
            case Position:
                responseType = ResponseType.POSITION_UPDATE;
                data = JsonUtils.readObject(originalMessage, Position.class);
                break;
            case ExchangeStatus:
                responseType = ResponseType.EXCHANGE_STATUS_UPDATE;
                data = JsonUtils.readObject(originalMessage, ExchangeStatus.class);
                break;
            case ActiveSession:
                responseType = ResponseType.SESSION_UPDATE;
                data = JsonUtils.readObject(originalMessage, ActiveSession.class);
                break;
            case Watchlist:
                responseType = ResponseType.WATCHLIST_UPDATE;
                data = JsonUtils.readObject(originalMessage, WatchListStreamedEntity.class);
                break;
            case WatchlistContent:
                responseType = ResponseType.WATCHLIST_CONTENT_UPDATE;
                data = JsonUtils.readObject(originalMessage, WatchListContentStreamedEntity.class);
                break;
            case MarketScannerSessions:
                responseType = ResponseType.STRATEGY_UPDATE;
                data = JsonUtils.readObject(originalMessage, StrategyUpdateEntity.class);
                break;
            case ScannerAlert:
                responseType = ResponseType.SIGNAL_UPDATE;
                data = JsonUtils.readObject(originalMessage, SignalUpdateEntity.class);
                break;
            case StrategyProfitLoss:
                responseType = ResponseType.STRATEGY_PL;
                data = JsonUtils.readObject(originalMessage,StrategyPLUpdateEntity.class);
                break;
            case MarketDepth:
                responseType = ResponseType.MARKET_DEPTH_UPDATE;
                data = JsonUtils.readObject(originalMessage,MarketDepthUpdateEntity.class);
                break;
            // Trade frames decode into the same Quote class as quotes; receivers tell them apart
            // only by the MARKET_DEPTH_TRADE response type.
            case Trade:
                responseType = ResponseType.MARKET_DEPTH_TRADE;
                data = JsonUtils.readObject(originalMessage,Quote.class);
                break;
            case Candle:
                responseType = ResponseType.CANDLE;
                data = JsonUtils.readObject(originalMessage,ChartData.class);
                break;
            case PriceAlerts:
                responseType = ResponseType.ALERT_UPDATE;
                data = JsonUtils.readObject(originalMessage, PriceAlert.Update.class);
                break;
        }

        // responseType is non-null whenever data is, since every case sets both.
        if (data != null) {
            sendResponse(contextWeakReference.get(), new Response<>(data,responseType));
        }
    }

    @Override
    public StreamerType getStreamerType() {
        return streamerType;
    }

    /**
     * Runs on the Timer thread once per interval until cancelled; doReconnect cancels it as soon
     * as the reachability check passes.
     */
    private class ReconnectTimerTask extends TimerTask {
        @Override
        public void run() {
            doReconnect();
        }
    }

    private class WebSocketListener implements WebSocketClient.Listener {
        @Override
        public void onConnect() {
            log("Connect (SOCKET_OPENED)");
            // The socket is up, but mSessionOpened stays false until the CreateSession reply
            // arrives, so messages keep queueing.
            setConnected(true);
            sendResponse(contextWeakReference.get(), new Response<>(streamerType, ResponseType.SOCKET_OPENED));
        }

        @Override
        public void onMessage(String message) {
            log("message received: " + message);
            parseMessage(message);
            // Received frames go to the event file log only for DATA_STREAMER, whereas sendMessage
            // logs every sent frame.
            if (StreamerType.DATA_STREAMER.equals(streamerType)) {
                EventFileLogger.getInstance().writeStreamerReceive(streamerType, message);
            }
        }

        @Override
        public void onMessage(byte[] data) {
            // not used
        }

        @Override
        public void onDisconnect(int code, String reason) {
            log("Disconnect (SOCKET_CLOSED), reason: " + reason);
            // The address is marked CLOSED before onSocketClosed, so the next getCurrentAddress
            // moves past it.
            if (mWebSocketAddressManager != null) {
                mWebSocketAddressManager.onClose();
            }
            onSocketClosed();
        }

        @Override
        public void onError(Exception error) {
            log("Error (SOCKET_CLOSED), error: ");
            log(error);
            if (mWebSocketAddressManager != null) {
                // A ConnectException marks the address CANT_CONNECT and any other error EXCEPTION;
                // both make the next client use another address.
                mWebSocketAddressManager.onError(error);
            }
            onSocketClosed();
        }
    }

    private void onSocketClosed() {
        doDisconnect();
        // The next doConnect builds a client for the address manager's current address.
        client = null;
        // Receivers get SESSION_CLOSED from doDisconnect first, then SOCKET_CLOSED.
        sendResponse(contextWeakReference.get(), new Response<>(streamerType, ResponseType.SOCKET_CLOSED));
        // Only a still-requested connection is retried; after disconnect any pending retry is
        // cancelled.
        if (isReconnectRequested()) {
            scheduleReconnect();
        } else {
            cancelReconnect();
        }

    }

    /**
     * Called once from connect and then by the timer task; it stops doing anything once disconnect
     * clears the request flag.
     */
    private void doReconnect() {
        log("doReconnect called");
        if (!isReconnectRequested()) {
            return;
        }

        try {
            if (internetCallable.call()) {
                // The timer is cancelled before connecting so it cannot start another attempt
                // during the handshake; if this attempt fails, the close or error callback
                // schedules a new one.
                cancelReconnect();
                doConnect();
            } else {
                // Does nothing if a retry is already pending, so the existing schedule keeps
                // running.
                scheduleReconnect();
            }
        } catch (Exception e) {
            log("doReconnect: exception occurred!");
            log(e);
        }
    }

    private void doConnect() {
        log("doConnect called");
        // A client survives doDisconnect and is reused. It is rebuilt after its socket closed or
        // failed, after clearData and after a CreateSession error.
        if (client == null) {
            log("create new client");
            // Built lazily from the addresses stored by connect.
            if (mWebSocketAddressManager == null) {
                log("mWebSocketAddressManager is null");
                mWebSocketAddressManager = new WebSocketAddressManager(addresses);
            }
            UrlInfo urlInfo = mWebSocketAddressManager.getCurrentAddress(streamerType);
            String tradeBaseUrl = urlInfo.getURL();
            String sessionId = urlInfo.getSessionId();
            // The address's own session id is preferred; a null or empty one falls back to the
            // REST session id.
            if (sessionId == null || sessionId.isEmpty()) {
                log("using REST restSessionId: " + restSessionId);
                sessionId = restSessionId;
            } else {
                log("using WS restSessionId: " + sessionId);
            }

            // The REST id always fills the User part and the id chosen above fills Password.
            String wsUri = String.format(
                    URL,
                    tradeBaseUrl,
                    userId,
                    restSessionId,
                    sessionId
            );
            log("wsUri = " + wsUri);
            URI url = URI.create(wsUri);
            // Each new client gets its own listener instance and the shared extra headers.
            client = new WebSocketClient(url, new WebSocketListener(), EXTRA_HEADERS);
        }
        log("connecting...");
        client.connect();
    }

    private void scheduleReconnect() {
        log("scheduleReconnect called");
        if (reconnectTimerTask == null) {
            reconnectTimerTask = new ReconnectTimerTask();
            // Fixed-delay schedule: the first run comes one interval after scheduling, then again
            // every interval until cancelled.
            reconnectTimer.schedule(reconnectTimerTask, Constant.CHECK_STATE_INTERVAL.longValue(),
                    Constant.CHECK_STATE_INTERVAL.longValue());
            log("reconnect scheduled");
        } else {
            log("reconnect is already scheduled");
        }
    }

    private void cancelReconnect() {
        log("cancelReconnect called");
        if (reconnectTimerTask != null) {
            // A cancelled TimerTask cannot be scheduled again, so the field is nulled and
            // scheduleReconnect creates a fresh task.
            reconnectTimerTask.cancel();
            reconnectTimerTask = null;
            log("reconnect canceled");
        } else {
            log("reconnectTimerTask is null");
        }
    }

    private boolean isReconnectRequested() {
        boolean result = reconnectRequested.get();
        log("isReconnectRequested: " + result);
        return result;
    }

    private void setReconnectRequested(boolean reconnectRequested) {
        this.reconnectRequested.set(reconnectRequested);
        log("setReconnectRequested: " + reconnectRequested);
    }

    @Override
    public boolean isSessionOpened() {
        boolean result = mSessionOpened.get();
        log("isSessionOpened: " + result);
        return result;
    }

    /**
     * Broadcasts and writes a status event on every call, even when the value does not change.
     */
    private void setSessionOpened(boolean sessionOpened) {
        mSessionOpened.set(sessionOpened);
        log("setSessionOpened: " + sessionOpened);
        ResponseType responseType = sessionOpened ? ResponseType.SESSION_OPENED : ResponseType.SESSION_CLOSED;
        sendResponse(contextWeakReference.get(), new Response<>(streamerType, responseType));
        EventFileLogger.getInstance().writeStreamerStatus(streamerType, responseType);
    }

    @Override
    public boolean isConnected() {
        boolean result = mConnected.get();
        log("isConnected: " + result);
        return result;
    }

    private void setConnected(boolean connected) {
        this.mConnected.set(connected);
        log("setConnected: " + connected);
    }

    private void log(String message) {
        Logger.printToLog(streamerType.name() + ": " + message);
    }

    private void log(Throwable t) {
        Logger.printToLog(t);
    }

    /**
     * A null context drops the response silently; the action string and the extra key must match
     * what the receivers register for.
     */
    private void sendResponse(Context context, Response response) {
        if (context != null) {
            Intent messageIntent = new Intent("com.daltatro.etnamobile.android.BROADCAST")
                    .putExtra("messageResponseData", response);
            LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
        }
    }
}
