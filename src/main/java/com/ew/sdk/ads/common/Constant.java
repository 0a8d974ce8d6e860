/*
 * Plain static settings with no logic. Every field starts at the Java default (null, false or 0)
 * until it is assigned, so readers must allow for unset values.
 */
package com.ew.sdk.ads.common;

/** Settings of the SDK's ads, set by the game through SDKAgent and read by the ad networks' adapters. */
public class Constant {

    public static String fbTestId;
    public static String admobTestId;
    public static String admobMaxRating;
    public static String mobvistaRewardID;
    public static boolean childDirected;
    public static boolean adColonyInited;
    /** Whether full-screen ads leave the navigation bar see-through. */
    public static boolean transparentNavBar;
    public static int nativeBackgroundColor;
    /** The screen direction ads follow: 0 any, 3 portrait, 5 landscape. */
    public static int screenDirection;
}
