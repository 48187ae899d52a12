// Stand-in for the trading server: the two websocket streams, quotes (/quotes) and data (/data).
// A client opens <address>/CreateSession.txt?User=<userId>:<sessionId>&Password=..., then sends
// {"Cmd":"Subscribe.txt"|"Unsubscribe.txt","EntityType":...,"SessionId":...,"Keys":"a;b"} and gets
// {"EntityType":...,<fields>} frames for the keys it holds.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class Streams extends WebSocketServer {

    /** What a new subscription gets at once: the current state of each key. */
    interface Snapshots {
        List<JsonObject> snapshot(String entityType, String key);
    }

    private static class Client {
        State.Session session;
        final String id = UUID.randomUUID().toString();
        final Map<String, Set<String>> keys = new ConcurrentHashMap<>();
    }

    private final State state;
    private final Snapshots snapshots;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    Streams(int port, State state, Snapshots snapshots) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.state = state;
        this.snapshots = snapshots;
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("websocket server did not start on " + getAddress());
        }
        if (failure != null) {
            throw new IllegalStateException("websocket server did not start on " + getAddress(), failure);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Client client = new Client();
        String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        String user = null;
        for (String part : query == null ? new String[0] : query.split("&")) {
            if (part.startsWith("User=")) {
                user = part.substring(5);
            }
        }
        synchronized (state) {
            if (user != null && user.contains(":")) {
                State.Session s = state.sessions.get(user.substring(user.indexOf(':') + 1));
                if (s != null && s.active && String.valueOf(s.user.id).equals(user.substring(0, user.indexOf(':')))) {
                    client.session = s;
                }
            }
        }
        conn.setAttachment(client);
        conn.send(Json.obj("Cmd", "CreateSession.txt", "StatusCode", client.session != null ? "Ok" : "Error",
                "SessionId", client.session != null ? client.id : null).toString());
    }

    /** Closes the connections of a session that ended. */
    void close(State.Session session) {
        for (WebSocket conn : getConnections()) {
            Client client = conn.getAttachment();
            if (client != null && client.session == session) {
                conn.close();
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Client client = conn.getAttachment();
        JsonObject m = Json.parse(message).getAsJsonObject();
        String cmd = Json.str(m, "Cmd");
        String entity = Json.str(m, "EntityType");
        boolean subscribe = "Subscribe.txt".equals(cmd);
        if (client.session == null || entity == null || !(subscribe || "Unsubscribe.txt".equals(cmd))) {
            conn.send(Json.obj("Cmd", cmd, "StatusCode", "Error").toString());
            return;
        }
        Set<String> held = client.keys.computeIfAbsent(entity, e -> ConcurrentHashMap.newKeySet());
        String keys = Json.str(m, "Keys");
        for (String key : keys == null ? new String[]{""} : keys.split(";", -1)) {
            if (!subscribe) {
                held.remove(key);
            } else if (held.add(key)) {
                synchronized (state) {
                    for (JsonObject frame : snapshots.snapshot(entity, key)) {
                        conn.send(frame(entity, frame));
                    }
                }
            }
        }
        conn.send(Json.obj("Cmd", cmd, "StatusCode", "Ok").toString());
    }

    /** Sends the frame to each client holding one of the keys. */
    void publish(String entityType, JsonObject fields, String... keys) {
        String frame = null;
        for (WebSocket conn : getConnections()) {
            Client client = conn.getAttachment();
            Set<String> held = client == null ? null : client.keys.get(entityType);
            if (held != null && conn.isOpen()) {
                for (String key : keys) {
                    if (held.contains(key)) {
                        conn.send(frame == null ? frame = frame(entityType, fields) : frame);
                        break;
                    }
                }
            }
        }
    }

    /** Every key some client holds for the entity type. */
    Set<String> subscribed(String entityType) {
        Set<String> all = new HashSet<>();
        for (WebSocket conn : getConnections()) {
            Client client = conn.getAttachment();
            Set<String> held = client == null ? null : client.keys.get(entityType);
            all.addAll(held == null ? Collections.<String>emptySet() : held);
        }
        return all;
    }

    private static String frame(String entityType, JsonObject fields) {
        JsonObject o = Json.obj("EntityType", entityType);
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o.toString();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }
}
