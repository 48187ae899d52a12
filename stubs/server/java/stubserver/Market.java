// Stand-in for the trading server: securities, their quotes (a seeded random walk per security),
// option chains, market depth and chart candles.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;

class Market {

    static final String[] MMIDS = {"ARCA", "NSDQ", "BATS", "EDGX", "IEXG"};
    static final long DAY = 86400000L;
    private static final long OPTION_BASE = 1000000000L;
    private static final long OPTION_PER_UNDERLYING = 50000000L;
    private static final int OPTION_PER_DAY = 5000;
    private static final int STRIKES = 21;
    /** Option ids count expiration days from 2020-01-01, so that they stay below 2^31. */
    private static final long FIRST_DAY = 18262;

    /** A security with its live quote. Options are made on demand from their id. */
    static class Sec {
        long id;
        String symbol;
        String description;
        String exchange;
        boolean hasOptions;
        double start;
        double previousClose;
        Sec underlying;
        double strike;
        boolean call;
        long expiration;
        Random random;
        double last, bid, ask, open, high, low, volume, lastSize, bidSize, askSize;
        long time;
        double[] week52;
        /** Minute bars of the walk since the server started: start ms to {open, high, low, close, volume}. */
        final TreeMap<Long, double[]> minutes = new TreeMap<>();

        boolean isOption() {
            return underlying != null;
        }

        double contractSize() {
            return isOption() ? 100 : 1;
        }
    }

    final List<String> exchanges = new ArrayList<>();
    final Map<Long, Sec> securities = new LinkedHashMap<>();
    private final Map<Long, Sec> options = new HashMap<>();
    final long startTime = System.currentTimeMillis();

    Market(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("Exchanges")) {
            exchanges.add(e.getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("Securities")) {
            JsonObject o = e.getAsJsonObject();
            Sec s = new Sec();
            s.id = o.get("Id").getAsLong();
            s.symbol = Json.str(o, "Symbol");
            s.description = Json.str(o, "Description");
            s.exchange = Json.str(o, "Exchange");
            s.hasOptions = o.get("HasOptions").getAsBoolean();
            s.start = o.get("Price").getAsDouble();
            s.previousClose = o.get("PreviousClose").getAsDouble();
            s.random = new Random(s.symbol.hashCode());
            s.last = s.open = s.high = s.low = s.start;
            s.time = startTime;
            spread(s);
            securities.put(s.id, s);
        }
    }

    Sec bySymbol(String symbol) {
        for (Sec s : securities.values()) {
            if (s.symbol.equalsIgnoreCase(symbol)) {
                return s;
            }
        }
        return null;
    }

    /** A stock by id or symbol, or an option by its id. */
    Sec find(String key) {
        if (key == null) {
            return null;
        }
        try {
            return get(Long.parseLong(key));
        } catch (NumberFormatException e) {
            return bySymbol(key);
        }
    }

    Sec get(long id) {
        Sec s = id >= OPTION_BASE ? options.get(id) : securities.get(id);
        if (s == null && id >= OPTION_BASE) {
            long rest = id - OPTION_BASE;
            Sec underlying = securities.get(rest / OPTION_PER_UNDERLYING);
            rest %= OPTION_PER_UNDERLYING;
            if (underlying != null && underlying.hasOptions && rest % OPTION_PER_DAY / 2 < STRIKES) {
                s = option(underlying, (rest / OPTION_PER_DAY + FIRST_DAY) * DAY / 1000 + 72000, (int) (rest % OPTION_PER_DAY / 2), rest % 2 == 0);
            }
        }
        return s;
    }

    List<Sec> search(String text, int count) {
        List<Sec> found = new ArrayList<>();
        String t = text == null ? "" : text.trim().toUpperCase(Locale.US);
        for (Sec s : securities.values()) {
            if (found.size() < count && (s.symbol.startsWith(t) || s.description.toUpperCase(Locale.US).contains(t))) {
                found.add(s);
            }
        }
        return found;
    }

    // ---- quotes ----

    /** One step of each stock's walk; option quotes follow their underlying. */
    void tick(long now) {
        for (Sec s : securities.values()) {
            double step = s.last * 0.0015 * s.random.nextGaussian();
            s.last = Math.max(0.05, Json.round(s.last + step, 2));
            s.lastSize = 100 * (1 + s.random.nextInt(20));
            s.volume += s.lastSize;
            s.high = Math.max(s.high, s.last);
            s.low = Math.min(s.low, s.last);
            s.time = now;
            spread(s);
            // The server's first minute bar starts at its start, where the candles' history ends.
            long minute = Math.max(startTime, now - now % 60000);
            double[] bar = s.minutes.get(minute);
            if (bar == null) {
                s.minutes.put(minute, new double[]{s.last, s.last, s.last, s.last, s.lastSize});
            } else {
                bar[1] = Math.max(bar[1], s.last);
                bar[2] = Math.min(bar[2], s.last);
                bar[3] = s.last;
                bar[4] += s.lastSize;
            }
        }
    }

    private void spread(Sec s) {
        double half = Math.max(0.01, Json.round(s.last * 0.0002, 2));
        s.bid = Json.round(s.last - half, 2);
        s.ask = Json.round(s.last + half, 2);
        s.bidSize = 100 * (1 + s.random.nextInt(30));
        s.askSize = 100 * (1 + s.random.nextInt(30));
    }

    /** Options are priced from their underlying: intrinsic value plus a time value. */
    private void priceOption(Sec o) {
        Sec u = o.underlying;
        double years = Math.max(1, o.expiration * 1000 - u.time) / (365.0 * DAY);
        double sd = Math.max(0.01, u.last * 0.35 * Math.sqrt(years));
        double intrinsic = Math.max(0, o.call ? u.last - o.strike : o.strike - u.last);
        double mid = intrinsic + 0.4 * sd * Math.exp(-Math.pow(u.last - o.strike, 2) / (2 * sd * sd));
        o.last = Math.max(0.01, Json.round(mid, 2));
        o.bid = Math.max(0.01, Json.round(mid * 0.97, 2));
        o.ask = Json.round(Math.max(o.bid + 0.01, mid * 1.03), 2);
        o.bidSize = o.askSize = 10;
        o.time = u.time;
        if (o.open == 0) {
            o.open = o.high = o.low = o.previousClose = o.last;
        }
        o.high = Math.max(o.high, o.last);
        o.low = Math.min(o.low, o.last);
    }

    Sec quoted(Sec s) {
        if (s.isOption()) {
            priceOption(s);
        }
        return s;
    }

    JsonObject quote(Sec s) {
        quoted(s);
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        double change = Json.round(s.last - s.previousClose, 2);
        if (s.week52 == null) {
            s.week52 = yearRange(s);
        }
        double[] year = {Math.max(s.week52[0], s.high), Math.min(s.week52[1], s.low)};
        return Json.obj("Key", s.id, "Signature", s.symbol, "Last", s.last, "Bid", s.bid, "Ask", s.ask,
                "Volume", s.lastSize, "BidSize", s.bidSize, "AskSize", s.askSize,
                "Open", s.open, "High", s.high, "Low", s.low, "Close", s.previousClose, "PreviousClose", s.previousClose,
                "Change", change, "ChangePc", Json.round(change * 100 / s.previousClose, 2),
                "Mark", Json.round((s.bid + s.ask) / 2, 3), "TotalDailyVolume", s.volume,
                "Week52High", year[0], "Week52Low", year[1], "Date", f.format(s.time),
                "BidExchange", exchangeOf(s), "AskExchange", exchangeOf(s), "LastExchange", exchangeOf(s));
    }

    private String exchangeOf(Sec s) {
        return s.isOption() ? "OPRA" : s.exchange;
    }

    private double[] yearRange(Sec s) {
        if (s.isOption()) {
            return new double[]{s.high, s.low};
        }
        double high = s.high, low = s.low;
        for (double[] c : candles(s, 1440, startTime - 365 * DAY, startTime)) {
            high = Math.max(high, c[2]);
            low = Math.min(low, c[3]);
        }
        return new double[]{Json.round(high, 2), Json.round(low, 2)};
    }

    /** The WatchListSecurity form of a security. */
    JsonObject security(Sec s) {
        JsonObject o = Json.obj("Id", s.id, "Symbol", s.symbol, "SymbolDisplay", s.symbol, "Name", s.symbol,
                "Description", s.description, "Signature", s.symbol, "Precision", 2,
                "Exchange", exchangeOf(s), "Currency", "USD", "Unit", "USD", "VolumePrecision", 0,
                "Enabled", true, "AllowTrade", true, "AllowMargin", !s.isOption(), "AllowShort", true,
                "HasOptions", s.hasOptions, "MarginRate", s.isOption() ? 100 : 50, "Type", s.isOption() ? 1 : 0,
                "SourceId", String.valueOf(s.id));
        if (s.isOption()) {
            o.addProperty("ParentId", s.underlying.id);
            o.addProperty("SeriesId", s.expiration);
            o.addProperty("StrikePrice", s.strike);
            o.addProperty("ExpirationType", expirationType(s.expiration));
            o.addProperty("UnderlyingSecuritySymbol", s.underlying.symbol);
        }
        return o;
    }

    // ---- options ----

    /** The next six Friday expirations (20:00 UTC) in epoch seconds. */
    List<Long> expirations(Sec s) {
        List<Long> result = new ArrayList<>();
        if (!s.hasOptions) {
            return result;
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(s.time);
        c.set(Calendar.HOUR_OF_DAY, 20);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, 1);
        while (result.size() < 6) {
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                result.add(c.getTimeInMillis() / 1000);
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    /** 0 regular (third Friday of the month), 2 weekly. */
    int expirationType(long expirationSeconds) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(expirationSeconds * 1000);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return day >= 15 && day <= 21 ? 0 : 2;
    }

    private double strikeStep(Sec u) {
        return u.start < 50 ? 1 : u.start < 200 ? 5 : 10;
    }

    double strike(Sec u, int index) {
        double step = strikeStep(u);
        return Math.round(u.start / step) * step + (index - STRIKES / 2) * step;
    }

    Sec option(Sec u, long expirationSeconds, int strikeIndex, boolean call) {
        long id = OPTION_BASE + u.id * OPTION_PER_UNDERLYING + (expirationSeconds * 1000 / DAY - FIRST_DAY) * OPTION_PER_DAY
                + strikeIndex * 2 + (call ? 0 : 1);
        Sec o = options.get(id);
        if (o == null) {
            o = new Sec();
            o.id = id;
            o.underlying = u;
            o.expiration = expirationSeconds;
            o.strike = strike(u, strikeIndex);
            o.call = call;
            SimpleDateFormat f = new SimpleDateFormat("MMM dd yyyy", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            String strike = o.strike == Math.rint(o.strike) ? String.valueOf((long) o.strike) : String.valueOf(o.strike);
            o.symbol = u.symbol + " " + f.format(expirationSeconds * 1000)
                    + (expirationType(expirationSeconds) == 2 ? " W " : " ") + strike + (call ? " Call" : " Put");
            o.description = u.description + " option";
            o.exchange = "OPRA";
            o.random = new Random(id);
            options.put(id, o);
        }
        return o;
    }

    /** The chain for one expiration: all strikes (range 0) or the range strikes nearest the money. */
    List<JsonObject> chain(Sec u, long expirationSeconds, int range) {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < STRIKES; i++) {
            indexes.add(i);
        }
        if (range > 0 && range < STRIKES) {
            indexes.sort((a, b) -> Double.compare(Math.abs(strike(u, a) - u.last), Math.abs(strike(u, b) - u.last)));
            indexes = new ArrayList<>(indexes.subList(0, range));
            indexes.sort(null);
        }
        List<JsonObject> options = new ArrayList<>();
        for (int i : indexes) {
            Sec c = option(u, expirationSeconds, i, true);
            Sec p = option(u, expirationSeconds, i, false);
            options.add(Json.obj("Strike", c.strike,
                    "Call", Json.obj("Id", c.id, "Signature", c.symbol, "Name", c.symbol),
                    "Put", Json.obj("Id", p.id, "Signature", p.symbol, "Name", p.symbol)));
        }
        return options;
    }

    // ---- market depth ----

    /** Five levels a side, one per market maker, spread around the current quote. */
    List<JsonObject> depth(Sec s, String command) {
        quoted(s);
        List<JsonObject> levels = new ArrayList<>();
        for (int i = 0; i < MMIDS.length; i++) {
            double tick = 0.01 * (i + s.random.nextInt(3));
            levels.add(Json.obj("Side", "Bid", "Command", command, "MMID", MMIDS[i],
                    "Price", Json.round(s.bid - tick, 2), "Quantity", 100.0 * (1 + s.random.nextInt(50))));
            levels.add(Json.obj("Side", "Ask", "Command", command, "MMID", MMIDS[i],
                    "Price", Json.round(s.ask + tick, 2), "Quantity", 100.0 * (1 + s.random.nextInt(50))));
        }
        return levels;
    }

    // ---- candles ----

    /** The seeded path the history follows; it meets the start price at the server's start. */
    private double path(Sec s, long t) {
        double phase = (s.symbol.hashCode() & 0xffff) / 10000.0;
        double days = t / (double) DAY;
        double g = 0.09 * Math.sin(2 * Math.PI * days / 97 + phase) + 0.03 * Math.sin(2 * Math.PI * days / 7.3 + 2 * phase)
                + 0.01 * Math.sin(2 * Math.PI * days / 0.71 + 3 * phase);
        return Math.exp(g);
    }

    /** Options have no history of their own: their chart stays flat at the current price. */
    private double history(Sec s, long t) {
        return s.isOption() ? s.last : s.start * path(s, t) / path(s, startTime);
    }

    /** Candles {time, open, high, low, close, volume} of periodMinutes from start to end. */
    List<double[]> candles(Sec s, int periodMinutes, long start, long end) {
        long period = periodMinutes * 60000L;
        List<double[]> result = new ArrayList<>();
        long first = Math.max(start - start % period, end - end % period - 1000 * period);
        for (long t = first; t <= end && t <= s.time; t += period) {
            result.add(candle(s, t, period));
        }
        return result;
    }

    double[] candle(Sec s, long t, long period) {
        double open, high, low, close, volume;
        if (t < startTime) {
            long to = Math.min(t + period, startTime);
            open = history(s, t);
            close = history(s, to);
            Random noise = new Random(s.id * 31 + t);
            high = Math.max(open, close) * (1 + 0.004 * noise.nextDouble());
            low = Math.min(open, close) * (1 - 0.004 * noise.nextDouble());
            volume = Math.round(period / 60000.0 * (200 + noise.nextInt(2000)));
        } else {
            open = high = low = close = Double.NaN;
            volume = 0;
        }
        for (double[] bar : s.minutes.subMap(Math.max(t, startTime), true, Math.max(t + period, startTime), false).values()) {
            if (Double.isNaN(open)) {
                open = high = low = bar[0];
            }
            high = Math.max(high, bar[1]);
            low = Math.min(low, bar[2]);
            close = bar[3];
            volume += bar[4];
        }
        if (Double.isNaN(open)) {
            open = high = low = close = s.last;
        }
        return new double[]{t, Json.round(open, 2), Json.round(high, 2), Json.round(low, 2), Json.round(close, 2), volume};
    }

    static JsonObject candleJson(String key, double[] c, boolean completed) {
        return Json.obj("Key", key, "Time", (long) c[0], "Open", c[1], "High", c[2], "Low", c[3], "Close", c[4],
                "Volume", c[5], "Completed", completed);
    }
}
