/*
 * Converts objects to and from JSON with one shared Gson instance, which uses its default settings
 * and maps fields by their Java names.
 */
package com.ew.sdk.utils;

import com.google.gson.Gson;

/** JSON of the SDK's data objects, their fields by name. */
public final class JsonUtils {

    private static final Gson gson = new Gson();

    public static String toJSON(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJSON(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
