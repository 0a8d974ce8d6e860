package com.adcolony.sdk;

import android.app.Application;
import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for AdColony (an ad service that can't run here): configured with an app id and its
 * zones, it fills requests (on the main thread) for configured zones of the form "vz" + hex
 * digits, and answers "not filled" otherwise. A zone rewards when a reward listener was set for
 * its request.
 */
public class AdColony {

    private static Context context;
    private static final Set<String> zones = new HashSet<>();
    static AdColonyRewardListener rewardListener;
    /** The zones set up as rewarded: each requested right after a reward listener was set for it. */
    static final Set<String> rewardedZones = new HashSet<>();
    private static boolean rewardSetUp;

    public static boolean configure(Application app, String appId, String... zoneIds) {
        context = app;
        zones.addAll(Arrays.asList(zoneIds));
        return appId != null && !appId.isEmpty();
    }

    private static boolean fills(String zoneId) {
        return context != null && zoneId != null && zones.contains(zoneId) && zoneId.matches("vz[0-9a-f]+");
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        rewardSetUp = listener != null;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        if (rewardSetUp) {
            rewardedZones.add(zoneId);
            rewardSetUp = false;
        }
        standin.AdPage.load(fills(zoneId), () -> listener.onRequestFilled(new AdColonyInterstitial(context, zoneId, listener)),
                () -> listener.onRequestNotFilled(new AdColonyZone(zoneId)));
        return true;
    }

    /**
     * The size argument is ignored in this stub, unlike AdColony, which lays the view out at that
     * size.
     */
    public static boolean requestNativeAdView(String zoneId, AdColonyNativeAdViewListener listener, AdColonyAdSize size) {
        standin.AdPage.load(fills(zoneId), () -> listener.onRequestFilled(new AdColonyNativeAdView(context, zoneId, listener)),
                () -> listener.onRequestNotFilled(new AdColonyZone(zoneId)));
        return true;
    }
}
