/*
 * Answers questions about the running app and device through AppStart.mApp or a given context:
 * manifest meta-data, connectivity, installed packages, permissions, version code and screen size.
 * Nothing is cached, so each call asks the system again. Most methods need AppStart.mApp to be set
 * already.
 */
package com.ew.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ew.sdk.plugin.AppStart;

/** Facts about the device and the app that the SDK asks for. */
public final class SystemUtils {

    /** A string from the app's manifest meta-data, or null. */
    public static String getMetaDataInApp(String key) {
        // Until the app is known, every key reads as missing.
        if (AppStart.mApp == null) {
            return null;
        }
        try {
            ApplicationInfo info = AppStart.mApp.getPackageManager()
                    .getApplicationInfo(AppStart.mApp.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || !info.metaData.containsKey(key)) {
                return null;
            }
            // Any type of value comes back as text: a boolean true reads as "true", which is what
            // DLog compares against.
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable() {
        // Needs AppStart.mApp. Only an active, connected network counts.
        ConnectivityManager manager = (ConnectivityManager) AppStart.mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The type of the active network (ConnectivityManager.TYPE_*), or -1 without one. */
    public static int getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public static boolean isInstallPackage(String packageName) {
        // Any failure, not only an unknown package, counts as not installed.
        try {
            AppStart.mApp.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPad() {
        return DeviceUtil.isPad(AppStart.mApp);
    }

    public static int getVersionCode() {
        try {
            return AppStart.mApp.getPackageManager().getPackageInfo(AppStart.mApp.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package cannot be found.
            return 0;
        }
    }

    static boolean isLarge(Context context) {
        // Masks out the size bits of screenLayout. Extra-large has a higher value than large, so
        // both count as a pad.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
