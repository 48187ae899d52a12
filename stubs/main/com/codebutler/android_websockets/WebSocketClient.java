// Stand-in for the android-websockets client (never published): hands every call on to
// Java-WebSocket's client, which does the real connection, headers and frames.
package com.codebutler.android_websockets;

import android.util.Pair;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebSocketClient {
    private final URI uri;
    private final Listener listener;
    private final Map<String, String> headers = new HashMap<>();
    private org.java_websocket.client.WebSocketClient socket;

    public WebSocketClient(URI uri, Listener listener, List<Pair<String, String>> extraHeaders) {
        this.uri = uri;
        this.listener = listener;
        if (extraHeaders != null) {
            for (Pair<String, String> header : extraHeaders) {
                headers.put(header.first, header.second);
            }
        }
    }

    /**
     * A Java-WebSocket client connects only once, so every connect opens a new one. Callbacks of a
     * client replaced by a later connect are dropped.
     */
    public synchronized void connect() {
        org.java_websocket.client.WebSocketClient previous = socket;
        socket = new Socket();
        if (previous != null) {
            previous.close();
        }
        socket.connect();
    }

    public synchronized void disconnect() {
        if (socket != null) {
            socket.close();
        }
    }

    public void send(String text) {
        org.java_websocket.client.WebSocketClient current = socket;
        try {
            if (current == null) {
                throw new WebsocketNotConnectedException();
            }
            current.send(text);
        } catch (WebsocketNotConnectedException e) {
            listener.onError(e);
        }
    }

    private class Socket extends org.java_websocket.client.WebSocketClient {
        Socket() {
            super(WebSocketClient.this.uri, WebSocketClient.this.headers);
        }

        private boolean isCurrent() {
            return socket == this;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (isCurrent()) {
                listener.onConnect();
            }
        }

        @Override
        public void onMessage(String message) {
            if (isCurrent()) {
                listener.onMessage(message);
            }
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            if (isCurrent()) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onMessage(data);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (isCurrent()) {
                listener.onDisconnect(code, reason);
            }
        }

        @Override
        public void onError(Exception ex) {
            if (isCurrent()) {
                listener.onError(ex);
            }
        }
    }

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }
}
