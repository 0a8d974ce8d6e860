/*
 * Reads screen metrics from the context's resources and device facts from Build, fresh on every
 * call with nothing cached. The pixel helpers convert dp through the display density, and isPad
 * defers to the screen-size check in SystemUtils.
 */
package com.ew.sdk.utils;

import android.content.Context;
import android.os.Build;

/** Screen and device facts that the SDK's views and requests use. */
public final class DeviceUtil {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dip at density 2.75 is
        // 27.5, plus 0.5 gives 28.
        return (int) (dip * getDensity(context) + 0.5f);
    }

    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isPad(Context context) {
        // True for large and extra-large screen layouts.
        return SystemUtils.isLarge(context);
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    /** "height*width" in pixels. */
    public static String getHeightAndWidth(Context context) {
        // Height comes first, so a 1080 by 1920 portrait screen gives "1920*1080".
        return getHeightPixels(context) + "*" + getWidthPixels(context);
    }
}
