/*
 * Gives the game one static entry point to the SDK. Setters store flags, a Unity zone id and the
 * ad listener in static fields. Online parameters are read from AdConfig's app section. Ad queries
 * and shows are passed on, by page name, to the AdManager and BannerManager singletons.
 */
package com.ew.sdk;

import android.app.Activity;

import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.manager.BannerManager;

/**
 * The SDK's facade for the game: its settings, its online parameters and its ads, which the
 * mediation (nads.AdManager) loads and shows.
 */
public final class SDKAgent {

    /**
     * Defaults to true until setHomeShowInterstitial changes it.
     */
    public static boolean homeShowInterstitial = true;
    public static boolean versionCheckEnable = true;
    public static String unityZoneId;
    /**
     * One shared slot: each setAdListener call overwrites it, and null empties it.
     */
    public static AdListener adListener;

    public static void setTransparentNavBar(boolean transparent) {
        com.ew.sdk.ads.common.Constant.transparentNavBar = transparent;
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

    /** The online parameter: the "app" section of the SDK's configuration; "" when it has none. */
    public static String getOnlineParam(String key) {
        return AdConfig.getInstance().getAppParams(key);
    }

    /** Whether the app is under review, when it shows no ads: the online param check_ctrl is "1". */
    public static boolean getCheckCtrl() {
        // The literal comes first in the equals call, so a null or empty parameter returns false
        // instead of throwing.
        return "1".equals(getOnlineParam("check_ctrl"));
    }

    public static boolean hasVideo(String page) {
        return AdManager.getInstance().hasVideo(page);
    }

    /** Shows a rewarded video; the listener set before hears whether it rewarded. */
    public static void showVideo(String page) {
        AdManager.getInstance().showVideo(page, true);
    }

    public static boolean hasInterstitial(String page) {
        return AdManager.getInstance().hasInterstitial(page);
    }

    public static void showInterstitial(String page) {
        AdManager.getInstance().showInterstitial(page);
    }

    public static void hideBanner(Activity activity) {
        BannerManager.getInstance().hideBanner(activity);
    }
}
