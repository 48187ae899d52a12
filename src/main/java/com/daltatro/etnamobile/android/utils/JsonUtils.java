package com.daltatro.etnamobile.android.utils;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * JSON keys are the field names. A field renamed with a "_2" suffix, because a field of its
 * own type's name would hide that type (Trigger_2, Side_2, ExtendedHours_2), keeps the plain name
 * as its key.
 */
public class JsonUtils {

    private static final String RENAME_SUFFIX = "_2";

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    String name = f.getName();
                    return name.endsWith(RENAME_SUFFIX)
                            ? name.substring(0, name.length() - RENAME_SUFFIX.length()) : name;
                }
            })
            .create();

    /**
     * Returns null for null, empty or malformed input.
     */
    public static <T> T readObject(String json, Class<T> clazz) {
        return read(json, clazz);
    }

    public static <T> T readObject(String json, TypeToken<T> typeToken) {
        return typeToken == null ? null : JsonUtils.<T>read(json, typeToken.getType());
    }

    public static String writeValue(Object value) {
        return GSON.toJson(value);
    }

    private static <T> T read(String json, Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.printToLog(e);
            return null;
        }
    }
}
