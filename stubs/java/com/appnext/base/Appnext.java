package com.appnext.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Appnext's start (an ad service that can't run here): it keeps its settings. */
public class Appnext {

    public static boolean initialized;
    public static Context context;
    public static final Map<String, String> params = new HashMap<>();

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        initialized = true;
    }

    public static void setParam(String key, String value) {
        params.put(key, value);
    }

    /** A placement id is well formed as a UUID, and fills once Appnext started. */
    public static boolean fills(String placementId) {
        return initialized && placementId != null && placementId.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
    }
}
