package com.ew.sdk;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's facade for the game: its settings, its online parameters and its ads.
 * No ad source is joined to it yet, so it has no ads to offer.
 */
public final class SDKAgent {

    public static boolean transparentNavBar;
    public static boolean homeShowInterstitial = true;
    public static boolean versionCheckEnable = true;
    public static String unityZoneId;
    public static AdListener adListener;
    /** The online parameters of the SDK's configuration, by key. */
    public static final Map<String, String> onlineParams = new HashMap<>();

    public static void setTransparentNavBar(boolean transparent) {
        transparentNavBar = transparent;
    }

    public static void setHomeShowInterstitial(boolean show) {
        homeShowInterstitial = show;
    }

    public static void setUnityZoneId(String zoneId) {
        unityZoneId = zoneId;
    }

    public static void setVersionCheckEnable(boolean enable) {
        versionCheckEnable = enable;
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** The online parameter's value, or null when the configuration has none. */
    public static String getOnlineParam(String key) {
        return onlineParams.get(key);
    }

    public static boolean getCheckCtrl() {
        return false;
    }

    public static boolean hasVideo(String page) {
        return false;
    }

    public static boolean hasInterstitial(String page) {
        return false;
    }

    public static void showInterstitial(String page) {
    }

    public static void hideBanner(Activity activity) {
    }
}
