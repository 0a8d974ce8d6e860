package com.facebook.ads;

import android.content.Context;

/** Stand-in for Facebook Audience Network's start. */
public class AudienceNetworkAds {

    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void initialize(Context context) {
        // Marks it started at once, while Audience Network starts asynchronously.
        initialized = true;
    }
}
