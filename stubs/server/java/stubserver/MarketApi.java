// Stand-in for the trading server: market data paths (watch lists, symbol search, securities,
// charts, news, exchanges, option chains), the quote stream frames and the web pages it serves.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer.Access;
import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;

class MarketApi {

    private static final Map<String, Integer> CANDLE_PERIODS = Map.of("M5", 5, "M15", 15, "H1", 60, "D1", 1440, "W1", 10080);

    private final StubServer server;
    private final State state;
    private final Market market;
    private final JsonObject news = Json.resource("news.json");
    /** Candle subscription key to the start of the candle last streamed. */
    private final Map<String, Long> streamedCandles = new HashMap<>();

    MarketApi(StubServer server) {
        this.server = server;
        this.state = server.state;
        this.market = server.market;
    }

    void register() {
        server.route("get-exchanges", Access.SIGNED_IN, this::exchanges);
        server.route("get-watchlists", Access.SIGNED_IN, this::watchLists);
        server.route("add-watchlist", Access.SIGNED_IN, this::addWatchList);
        server.route("rename-watchlist", Access.SIGNED_IN, this::renameWatchList);
        server.route("delete-watchlist", Access.SIGNED_IN, this::deleteWatchList);
        server.route("add-symbol-to-watchlist", Access.SIGNED_IN, c -> changeSymbols(c, true));
        server.route("delete-symbol-from-watchlist", Access.SIGNED_IN, c -> changeSymbols(c, false));
        server.route("search-symbol", Access.SIGNED_IN, c -> securities(market.search(Json.str(c.body, "text"),
                (int) Json.num(c.body, "count", 20))));
        server.route("get-security-by-id", Access.SIGNED_IN, this::securitiesById);
        server.route("get-chart-data", Access.SIGNED_IN, this::chart);
        server.route("get-news", Access.SIGNED_IN, this::news);
        server.route("get-expirations", Access.SIGNED_IN, this::expirations);
        server.route("get-options", Access.SIGNED_IN, this::options);
    }

    private Market.Sec security(long id) {
        Market.Sec s = market.get(id);
        if (s == null) {
            throw new Fail(1, "Unknown security " + id);
        }
        return s;
    }

    private List<JsonObject> securities(List<Market.Sec> list) {
        List<JsonObject> result = new ArrayList<>();
        for (Market.Sec s : list) {
            result.add(market.security(s));
        }
        return result;
    }

    private Object exchanges(Call c) {
        long id = Json.num(c.body, "securityId", -1);
        return id < 0 ? market.exchanges : List.of("Auto", security(id).exchange);
    }

    private Object securitiesById(Call c) {
        List<Market.Sec> list = new ArrayList<>();
        JsonElement ids = c.body.get("ids");
        for (JsonElement id : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray()) {
            Market.Sec s = market.get(id.getAsLong());
            if (s != null) {
                list.add(s);
            }
        }
        return securities(list);
    }

    // ---- watch lists ----

    private Object watchLists(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (State.WatchList w : state.watchLists.values()) {
            if (w.userId == 0 || w.userId == c.session.user.id) {
                list.add(state.watchList(w));
            }
        }
        return list;
    }

    private State.WatchList ownList(Call c, int errorCode) {
        State.WatchList w = state.watchLists.get(Json.num(c.body, "watchlistId", -1));
        if (w == null || w.readOnly || w.userId != c.session.user.id) {
            throw new Fail(errorCode, "This watch list cannot be changed.");
        }
        return w;
    }

    private static String name(Call c) {
        String name = Json.str(c.body, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new Fail(1, "A watch list needs a name.");
        }
        return name.trim();
    }

    private Object addWatchList(Call c) {
        State.WatchList w = state.newWatchList(c.session.user.id, name(c), 0, List.of());
        publishWatchList(w, false);
        return state.watchList(w);
    }

    private Object renameWatchList(Call c) {
        State.WatchList w = ownList(c, 1);
        w.name = name(c);
        publishWatchList(w, false);
        return state.watchList(w);
    }

    private Object deleteWatchList(Call c) {
        State.WatchList w = ownList(c, 1);
        state.watchLists.remove(w.id);
        publishWatchList(w, true);
        return w.id;
    }

    private void publishWatchList(State.WatchList w, boolean deleted) {
        server.streams.publish("Watchlist", Json.obj("Id", String.valueOf(w.id), "UserId", String.valueOf(w.userId),
                "Name", w.name, "Type", "UserList", "ReadOnly", "false", "IsDeleted", deleted,
                "Key", String.valueOf(w.userId)), String.valueOf(w.userId));
    }

    private Object changeSymbols(Call c, boolean add) {
        State.WatchList w = ownList(c, add ? 6 : 1);
        Market.Sec s = security(Json.num(c.body, "securityId", -1));
        if (add == w.securities.contains(s.id)) {
            throw new Fail(add ? 6 : 1, add ? s.symbol + " is already in this watch list." : s.symbol + " is not in this watch list.");
        }
        if (add) {
            w.securities.add(s.id);
        } else {
            w.securities.remove(s.id);
        }
        server.streams.publish("WatchlistContent", Json.obj("Key", String.valueOf(w.id),
                "AddedSymbols", add ? List.of(s.id) : List.of(), "RemovedSymbols", add ? List.of() : List.of(s.id)),
                String.valueOf(w.id));
        return state.watchList(w);
    }

    // ---- charts, news, options ----

    private Object chart(Call c) {
        long id = Json.num(c.body, "securityId", -1);
        Market.Sec s = id >= 0 ? security(id) : market.bySymbol(Json.str(c.body, "securityKey"));
        if (s == null) {
            throw new Fail(1, "Unknown security.");
        }
        int period = (int) Json.num(c.body, "period", 1440);
        long now = System.currentTimeMillis();
        long end = Json.num(c.body, "end", now);
        long start = Json.num(c.body, "start", end - Json.num(c.body, "interval", 30) * Market.DAY);
        List<JsonObject> result = new ArrayList<>();
        for (double[] candle : market.candles(market.quoted(s), period, start, end)) {
            result.add(Market.candleJson(s.symbol, candle, candle[0] + period * 60000L <= now));
        }
        return result;
    }

    private Object news(Call c) {
        String symbol = Json.str(c.body, "symbol");
        List<JsonObject> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        JsonElement[] items = Json.GSON.fromJson(news.get("News"), JsonElement[].class);
        for (int i = 0; i < items.length; i++) {
            JsonObject n = items[i].getAsJsonObject();
            if (symbol == null || symbol.isEmpty() || n.getAsJsonArray("Symbols").toString().contains("\"" + symbol + "\"")) {
                result.add(Json.obj("Header", Json.str(n, "Header"), "Key", Json.str(n, "Source"),
                        "Date", Json.date(now - Json.num(n, "MinutesAgo", 0) * 60000), "Content", Json.str(n, "Content"),
                        "Attachment", server.baseUrl + "/news/" + i + ".html"));
            }
        }
        return result;
    }

    private Object expirations(Call c) {
        List<JsonObject> result = new ArrayList<>();
        for (long date : market.expirations(security(Json.num(c.body, "securityId", -1)))) {
            result.add(Json.obj("ExpirationDate", date, "ExpirationType", market.expirationType(date)));
        }
        return result;
    }

    private Object options(Call c) {
        Market.Sec s = market.quoted(security(Json.num(c.body, "securityId", -1)));
        long date = Json.num(Json.child(c.body, "expiration"), "ExpirationDate", -1);
        if (!market.expirations(s).contains(date)) {
            throw new Fail(1, "No options expire on this date.");
        }
        return market.chain(s, date, (int) Json.num(c.body, "range", 0));
    }

    // ---- streams ----

    private static long candleStart(long time, int minutes) {
        return time - time % (minutes * 60000L);
    }

    /** The security and period minutes a candle key "Name|Exchange|USD:M5" names. */
    private Object[] candleKey(String key) {
        Integer minutes = CANDLE_PERIODS.get(key.substring(key.lastIndexOf(':') + 1));
        Market.Sec s = market.bySymbol(key.split("\\|")[0]);
        return minutes == null || s == null ? null : new Object[]{s, minutes};
    }

    List<JsonObject> snapshot(String entityType, String key) {
        List<JsonObject> frames = new ArrayList<>();
        if (entityType.equals("Candle")) {
            Object[] k = candleKey(key);
            if (k != null) {
                long start = candleStart(System.currentTimeMillis(), (Integer) k[1]);
                streamedCandles.put(key, start);
                frames.add(Market.candleJson(key, market.candle((Market.Sec) k[0], start, (Integer) k[1] * 60000L), false));
            }
            return frames;
        }
        Market.Sec s = market.find(key);
        if (s != null && (entityType.equals("Quote") || entityType.equals("Trade"))) {
            frames.add(market.quote(s));
        } else if (s != null && entityType.equals("MarketDepth")) {
            frames.add(Json.obj("Key", s.id, "Command", "BeginRecovery"));
            frames.addAll(market.depth(s, "Add"));
        }
        return frames;
    }

    /** Streams the new quotes, trades, depth levels and candles to their subscribers. */
    void onTick(long now) {
        for (String entityType : List.of("Quote", "Trade")) {
            for (String key : server.streams.subscribed(entityType)) {
                Market.Sec s = market.find(key);
                if (s != null) {
                    server.streams.publish(entityType, market.quote(s), key);
                }
            }
        }
        for (String key : server.streams.subscribed("MarketDepth")) {
            Market.Sec s = market.find(key);
            for (JsonObject level : s == null ? List.<JsonObject>of() : market.depth(s, "Replace")) {
                server.streams.publish("MarketDepth", level, key);
            }
        }
        for (String key : server.streams.subscribed("Candle")) {
            Object[] k = candleKey(key);
            if (k == null) {
                continue;
            }
            Market.Sec s = (Market.Sec) k[0];
            long period = (Integer) k[1] * 60000L;
            long start = candleStart(now, (Integer) k[1]);
            Long previous = streamedCandles.put(key, start);
            if (previous != null && previous != start) {
                server.streams.publish("Candle", Market.candleJson(key, market.candle(s, previous, period), true), key);
            }
            server.streams.publish("Candle", Market.candleJson(key, market.candle(s, start, period), false), key);
        }
    }

    // ---- pages ----

    /** The pages served beside the API: web tabs, news articles and the update download. */
    byte[] page(String path) {
        String html = null;
        if (path.startsWith("news/") && path.endsWith(".html")) {
            JsonElement[] items = Json.GSON.fromJson(news.get("News"), JsonElement[].class);
            try {
                JsonObject n = items[Integer.parseInt(path.substring(5, path.length() - 5))].getAsJsonObject();
                html = "<meta property=\"og:image\" content=\"" + server.baseUrl + "/" + path.replace(".html", ".png") + "\">"
                        + "<h1>" + Json.str(n, "Header") + "</h1><p><i>" + Json.str(n, "Source") + "</i></p>" + Json.str(n, "Content");
            } catch (RuntimeException e) {
                return null;
            }
        } else if (path.startsWith("news/") && path.endsWith(".png")) {
            // The article's picture: a plain square in a colour of its own.
            BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 96; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, path.hashCode() & 0x7f7f7f);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return png.toByteArray();
        } else if (path.startsWith("web/profile/")) {
            Market.Sec s = market.bySymbol(path.substring("web/profile/".length()));
            html = s == null ? null : "<h1>" + s.symbol + "</h1><p>" + s.description + ", listed on " + s.exchange
                    + ".</p><p>Last price " + s.last + "</p>";
        } else if (path.equals("web/help")) {
            html = "<h1>Help</h1><p>Quotes, orders and accounts here come from a simulated trading server.</p>";
        } else if (path.equals("web/terms")) {
            html = "<h1>" + Json.str(state.data.getAsJsonObject("Agreement"), "Name") + "</h1>"
                    + Json.str(state.data.getAsJsonObject("Agreement"), "Text");
        } else if (path.equals("update/trader.apk")) {
            return "stand-in update package\n".getBytes(StandardCharsets.UTF_8);
        }
        return html == null ? null : ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
