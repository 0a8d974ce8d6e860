package com.vungle.warren;

import android.content.Context;
import android.text.TextUtils;

/** Stand-in for Vungle (an ad service that can't run here): it starts for a non-empty app id. */
public class Vungle {

    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(String appId, Context context) {
        initialized = !TextUtils.isEmpty(appId);
    }
}
