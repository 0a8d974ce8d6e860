/*
 * Holds one app-wide version name in a static field, null until it is first assigned.
 */
package app.nativead;

/**
 * This app's version name, as AdItem.loadAds last read it; promoted apps are turned off for the
 * version named by the online param no_ad_version_name.
 */
public final class AppVersion {
    public static String versionName;
}
