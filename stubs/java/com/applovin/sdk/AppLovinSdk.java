package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin (an ad service that can't run here): once started, it loads ads (on the
 * main thread) for zone ids of 16 hex digits, and fails others with error 204 (no fill).
 */
public class AppLovinSdk {

    public static final int NO_FILL = 204;
    private static AppLovinSdk instance;
    private static boolean initialized;
    public final Context context;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    /**
     * The context is ignored in this stub, which only sets a flag, unlike AppLovin, which starts
     * its SDK with it.
     */
    public static void initializeSdk(Context context) {
        initialized = true;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context.getApplicationContext());
        }
        return instance;
    }

    public AppLovinAdService getAdService() {
        return new AppLovinAdService();
    }

    public static void load(String zoneId, AppLovinAdLoadListener listener) {
        boolean fills = initialized && zoneId != null && zoneId.matches("[0-9a-f]{16}");
        standin.AdPage.load(fills, () -> listener.adReceived(new AppLovinAd(zoneId)), () -> listener.failedToReceiveAd(NO_FILL));
    }

    /** Stand-in for AppLovin's ad service. */
    public static class AppLovinAdService {
        public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
            load(zoneId, listener);
        }
    }
}
