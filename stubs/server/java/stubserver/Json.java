// Stand-in for the trading server: small JSON helpers for the replies it builds.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

final class Json {

    static final Gson GSON = new Gson();

    private Json() {
    }

    /** An object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                o.add((String) keyValues[i], tree(keyValues[i + 1]));
            }
        }
        return o;
    }

    static JsonArray arr(Iterable<?> values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            a.add(tree(v));
        }
        return a;
    }

    static JsonElement tree(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Iterable) {
            return arr((Iterable<?>) v);
        }
        return GSON.toJsonTree(v);
    }

    static JsonElement parse(String text) {
        return text == null || text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
    }

    static JsonObject resource(String name) {
        return JsonParser.parseReader(new InputStreamReader(
                Json.class.getResourceAsStream("/stubserver/" + name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key, long otherwise) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? otherwise : e.getAsLong();
    }

    static double dbl(JsonObject o, String key, double otherwise) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? otherwise : e.getAsDouble();
    }

    static JsonObject child(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The wire form of dates the app reads: "/Date(ms+0000)/". */
    static String date(long millis) {
        return "/Date(" + millis + "+0000)/";
    }

    /** Reads "/Date(ms+0000)/" or plain digits (seconds when 10 digits or fewer). */
    static long parseDate(String raw) {
        if (raw == null || raw.isEmpty()) {
            return 0;
        }
        if (raw.contains("Date")) {
            return Long.parseLong(raw.substring(6, 19));
        }
        return Long.parseLong(raw) * (raw.length() > 10 ? 1 : 1000);
    }

    static double round(double value, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(value * f) / f;
    }
}
