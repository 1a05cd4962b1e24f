/*
 * Converts between JSON and objects with one shared Gson instance. Both fromJson overloads print a
 * parse error and return null instead of throwing, so callers must handle null.
 */
package com.talvirio.sdk.data.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

public class JsonUtils {
    private static final Gson gson = new Gson();

    /**
     * The object the JSON describes, or null when it does not parse.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same null-on-failure rule as the string overload, for an already parsed element;
     * EntityBuilder uses this one after picking an array element.
     */
    public static <T> T fromJson(JsonElement json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
