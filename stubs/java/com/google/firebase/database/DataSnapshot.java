package com.google.firebase.database;

import com.google.gson.Gson;

/** Stand-in for Firebase Database's snapshot (part of the Firebase stand-in): a value as JSON. */
public class DataSnapshot {

    private static final Gson gson = new Gson();
    private final String json;

    DataSnapshot(String json) {
        this.json = json;
    }

    /** The value as maps, lists, strings, numbers and booleans; null for none. */
    public Object getValue() {
        // Numbers come back as Double here; Firebase gives Long for whole ones.
        return json == null ? null : gson.fromJson(json, Object.class);
    }

    public <T> T getValue(Class<T> type) {
        return json == null ? null : gson.fromJson(json, type);
    }
}
