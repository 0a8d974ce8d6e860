/*
 * Holds mutable static settings that every part of the own ads reads. The defaults are push on, an
 * empty currency unit, a coin rate of 1 and no template paths until they are set.
 */
package com.ew.sdk.adboost;

/**
 * Settings of the SDK's own ads: where the template is kept and unpacked, the coin display, and
 * which optional parts are on.
 */
public class SelfConstant {

    /** Whether the SDK's analytics part is present to take ad events. */
    public static boolean hasDataAgent;
    /** Whether push notifications of own ads are on. */
    public static boolean pushEnable = true;
    public static boolean hasPushInterstitial;
    /** Whether the offer wall shows coins; their unit and their rate to the task coins. */
    public static boolean showCoins;
    public static String currencyUnit = "";
    public static float exchange = 1f;
    /** The folder of the downloaded template zip, and the folder it is unpacked into. */
    public static String templatePath;
    public static String upZipTemplatePath;
}
