// Stand-in for the trading server the app talks to. It answers the app's REST paths on
// 127.0.0.1:<port> (default 18080) and streams quotes and account data over websockets on
// 127.0.0.1:<port + 1> (/quotes and /data). It also serves the web pages, news articles and the
// update download the app opens. Its data comes from the JSON files beside it; quotes move by a
// seeded random walk every second.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StubServer {

    public static final int DEFAULT_PORT = 18080;

    /** Who may call a path: anyone, a session still signing in, or a signed-in session. */
    enum Access { OPEN, SIGNING_IN, SIGNED_IN }

    interface Handler {
        Object handle(Call call);
    }

    /** One REST call: its JSON body and the session its ticket names. */
    static class Call {
        String method;
        JsonObject body;
        State.Session session;
        /** Set by sign-in replies: the ticket that goes in the envelope. */
        String replyTicket;
    }

    /** An error reply: ResponseCode, ResponseDescription and an optional Result. */
    static class Fail extends RuntimeException {
        final int code;
        final Object result;

        Fail(int code, String description, Object result) {
            super(description);
            this.code = code;
            this.result = result;
        }

        Fail(int code, String description) {
            this(code, description, null);
        }
    }

    private static class Route {
        final Access access;
        final Handler handler;

        Route(Access access, Handler handler) {
            this.access = access;
            this.handler = handler;
        }
    }

    final int port;
    final String baseUrl;
    final Market market;
    final State state;
    final Map<String, String> appSettings = new LinkedHashMap<>();
    Streams streams;
    private final Map<String, Route> routes = new HashMap<>();
    private final UserApi userApi;
    private final MarketApi marketApi;
    private final TradingApi tradingApi;
    private HttpServer http;
    private ExecutorService httpThreads;
    private ScheduledExecutorService ticker;

    private StubServer(int port) {
        this.port = port;
        this.baseUrl = "http://127.0.0.1:" + port;
        market = new Market(Json.resource("securities.json"));
        state = new State(market, Json.resource("users.json"));
        userApi = new UserApi(this);
        marketApi = new MarketApi(this);
        tradingApi = new TradingApi(this);
        String ws = "ws://127.0.0.1:" + (port + 1);
        appSettings.put("compatibleAndroidVersionCode", "62");
        appSettings.put("PinEnabled", "true");
        appSettings.put("mainScreens", Json.obj("screens", Json.arr(List.of("Quotes", "Positions", "Orders", "Account",
                "Alerts", "Strategies"))).toString());
        appSettings.put("securityDetailsScreens", Json.obj("screens", Json.arr(List.of("Chart", "News", "Options",
                "MarketDepth", "Profile")), "Profile", Json.obj("link", baseUrl + "/web/profile/%symbol%")).toString());
        appSettings.put("linkAccountTerms", baseUrl + "/web/terms");
        userApi.wsQuotes = ws + "/quotes";
        userApi.wsData = ws + "/data";
    }

    /** Starts the server on 127.0.0.1:port (REST) and port + 1 (websockets). */
    public static StubServer start(int port) throws IOException, InterruptedException {
        StubServer server = new StubServer(port);
        server.run();
        return server;
    }

    /** Changes an application setting, e.g. compatibleAndroidVersionCode. */
    public synchronized void setAppSetting(String key, String value) {
        appSettings.put(key, value);
    }

    /** The audit types that a user's sessions sent, in order. */
    public List<String> audit(String login) {
        synchronized (state) {
            List<String> types = new ArrayList<>();
            for (JsonObject entry : state.audit) {
                if (entry.get("UserId").getAsInt() == state.users.get(login).id) {
                    types.add(Json.str(entry, "Type"));
                }
            }
            return types;
        }
    }

    /** A user's first and last name as the server keeps them. */
    public String userName(String login) {
        synchronized (state) {
            return state.users.get(login).firstName + " " + state.users.get(login).lastName;
        }
    }

    /** The push player ids registered for a user. */
    public List<String> playerIds(String login) {
        synchronized (state) {
            return new ArrayList<>(state.users.get(login).playerIds);
        }
    }

    /** The texts posted to the chat webhook stand-in. */
    public List<String> slackPosts() {
        synchronized (state) {
            return new ArrayList<>(state.slackPosts);
        }
    }

    /** The websocket connections now open. */
    public int openStreams() {
        return streams.getConnections().size();
    }

    /** Gives a second quote stream address, on this path of the websocket port, typed "Backup"; null drops it. */
    public void setQuoteBackup(String path) {
        userApi.wsQuotesBackup = path == null ? null : "ws://127.0.0.1:" + (port + 1) + path;
    }

    /** Closes the websocket connections of one stream (/quotes or /data), as a network drop does. */
    public void dropStreams(String path) {
        streams.getConnections().stream().filter(conn -> conn.getResourceDescriptor().startsWith(path))
                .forEach(conn -> conn.close());
    }

    /** The open sessions of a user. */
    public int sessions(String login) {
        synchronized (state) {
            return (int) state.sessions.values().stream().filter(s -> s.active && s.user.login.equals(login)).count();
        }
    }

    /**
     * Ends a user's sessions: an expired one is forgotten and its streams closed, a closed one is told
     * so on its ActiveSession stream.
     */
    public void endSessions(String login, boolean expire) {
        synchronized (state) {
            for (State.Session s : new ArrayList<>(state.sessions.values())) {
                if (s.user.login.equals(login) && expire) {
                    state.sessions.remove(s.id);
                    streams.close(s);
                } else if (s.user.login.equals(login)) {
                    s.active = false;
                    streams.publish("ActiveSession", Json.obj("IsActive", false), s.user.id + "@" + s.id);
                }
            }
        }
    }

    /** The symbols of a user's own watch list of that name, in order; null when there is none. */
    public List<String> watchList(String login, String name) {
        synchronized (state) {
            for (State.WatchList w : state.watchLists.values()) {
                if (w.userId == state.users.get(login).id && w.name.equals(name)) {
                    List<String> symbols = new ArrayList<>();
                    w.securities.forEach(id -> symbols.add(market.get(id).symbol));
                    return symbols;
                }
            }
            return null;
        }
    }

    /** Stops both servers and the quote ticker, freeing the ports. */
    public void stop() {
        ticker.shutdownNow();
        http.stop(0);
        httpThreads.shutdownNow();
        try {
            streams.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in trading server: REST " + server.baseUrl + ", websockets ws://127.0.0.1:"
                + (server.port + 1) + "/quotes and /data");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    private void run() throws IOException, InterruptedException {
        userApi.register();
        marketApi.register();
        tradingApi.register();
        streams = new Streams(port + 1, state, this::snapshot);
        streams.startAndWait();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpThreads = Executors.newFixedThreadPool(8);
        http.setExecutor(httpThreads);
        http.createContext("/", this::serve);
        http.start();
        ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    void route(String path, Access access, Handler handler) {
        routes.put(path, new Route(access, handler));
    }

    private void tick() {
        try {
            synchronized (state) {
                long now = System.currentTimeMillis();
                market.tick(now);
                marketApi.onTick(now);
                tradingApi.onTick();
                userApi.onTick(now);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private List<JsonObject> snapshot(String entityType, String key) {
        switch (entityType) {
            case "ActiveSession":
                State.Session named = state.sessions.get(key.substring(key.indexOf('@') + 1));
                return List.of(Json.obj("IsActive", named != null && named.active));
            case "ExchangeStatus":
                return List.of(Json.obj("Exchange", "", "Status", "opened"));
            case "AccountBalance":
                return key.matches("\\d+") ? tradingApi.snapshot(key) : List.of();
            case "StrategyProfitLoss":
                return key.matches("\\d+") ? userApi.snapshot(key) : List.of();
            default:
                return marketApi.snapshot(entityType, key);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Route route = routes.get(path);
            if (route != null) {
                answer(exchange, 200, "application/json", call(exchange, path, route));
            } else {
                byte[] page = marketApi.page(path);
                if (page == null) {
                    answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    answer(exchange, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive"
                            : path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", page);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] call(HttpExchange exchange, String path, Route route) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        call.body = Json.parse(text).isJsonObject() ? Json.parse(text).getAsJsonObject() : new JsonObject();
        String ticket = exchange.getRequestHeaders().getFirst("ticket");
        if (ticket == null || ticket.isEmpty()) {
            ticket = Json.str(call.body, "ticket");
        }
        JsonObject reply;
        synchronized (state) {
            try {
                if (route.access != Access.OPEN) {
                    call.session = ticket == null ? null : state.sessionByTicket(ticket);
                    if (call.session == null || !call.session.active
                            || route.access == Access.SIGNED_IN && state.step(call.session) != 0) {
                        throw new Fail(3, "Unknown or expired ticket");
                    }
                }
                Object result = route.handler.handle(call);
                reply = Json.obj("ResponseCode", 0, "Result", result, "Ticket", call.replyTicket);
            } catch (Fail f) {
                reply = Json.obj("ResponseCode", f.code, "Result", f.result, "Ticket", call.replyTicket,
                        "ResponseDescription", f.getMessage());
            }
        }
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The application settings as the app reads them: {Settings:[{Key,Value}]}. */
    synchronized JsonObject appSettings() {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, String> e : appSettings.entrySet()) {
            list.add(Json.obj("Key", e.getKey(), "Value", e.getValue()));
        }
        return Json.obj("Settings", list);
    }

    /** What the server holds for a user, for checks: Settings, Notifications, Feedback, Alerts, Strategies, Orders. */
    public JsonObject held(String login) {
        synchronized (state) {
            State.User u = state.users.get(login);
            List<JsonObject> feedback = new ArrayList<>(), alerts = new ArrayList<>(), strategies = new ArrayList<>(), orders = new ArrayList<>();
            state.feedback.stream().filter(f -> f.get("UserId").getAsInt() == u.id).forEach(feedback::add);
            state.alerts.values().stream().filter(a -> a.userId == u.id).forEach(a -> alerts.add(state.alert(a)));
            state.strategies.values().stream().filter(s -> s.user == u).forEach(s -> strategies.add(state.strategy(s)));
            state.orders.values().stream().filter(o -> o.account.user == u).forEach(o -> orders.add(tradingApi.order(o, false)));
            return Json.obj("Settings", u.settings.deepCopy(), "Notifications", Json.tree(u.notifications),
                    "Feedback", feedback, "Alerts", alerts, "Strategies", strategies, "Orders", orders);
        }
    }
}
