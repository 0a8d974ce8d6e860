package com.vungle.warren;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for Vungle (an ad service that can't run here): it starts for a non-empty app id, then
 * loads (on the main thread) placements of upper-case letters and digits, and fails others.
 */
public class Vungle {

    private static boolean initialized;
    private static Context context;
    private static final java.util.Set<String> loaded = new java.util.HashSet<>();

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(String appId, Context appContext) {
        // Starts at once for any non-empty id, with no network step or callback, unlike Vungle's
        // start-up.
        initialized = !TextUtils.isEmpty(appId);
        context = appContext;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        // Fill depends on the id's form alone.
        boolean fills = initialized && placementId != null && placementId.matches("[A-Z0-9_]+");
        standin.AdPage.load(fills, () -> {
            loaded.add(placementId);
            callback.onAdLoad(placementId);
        }, () -> callback.onError(placementId, new IllegalArgumentException("no fill for " + placementId)));
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /** The loaded native ad of the placement (used up), or null. */
    public static VungleNativeAd getNativeAd(String placementId, PlayAdCallback callback) {
        return loaded.remove(placementId) ? new VungleNativeAd(context, placementId, callback) : null;
    }
}
