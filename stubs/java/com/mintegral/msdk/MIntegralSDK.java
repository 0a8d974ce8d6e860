package com.mintegral.msdk;

import android.content.Context;

/** Stand-in for Mintegral's start: it starts for a non-empty app id and key. */
public class MIntegralSDK {

    public static boolean started;
    public static Context context;

    public static void init(Context appContext, String appId, String appKey) {
        context = appContext.getApplicationContext();
        started = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
    }
}
