/*
 * Writes the SDK's log lines under one tag. Debug output depends on a flag that is read lazily
 * from the app's manifest and then kept for the life of the process.
 */
package com.ew.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * The SDK's log: debug lines go out only in debug mode (the manifest meta-data "ew_sdk_debug"
 * is "true"), errors always.
 */
public final class DLog {

    public static final String TAG = "EWSDK";
    private static Boolean debug;

    public static boolean isDebug() {
        // Read only once. If AppStart.mApp is still null at that moment, getMetaDataInApp gives
        // null and the flag stays false.
        if (debug == null) {
            debug = "true".equals(SystemUtils.getMetaDataInApp("ew_sdk_debug"));
        }
        return debug;
    }

    /** One line of the given parts, nulls left out. */
    public static void d(String... parts) {
        if (!isDebug()) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (String part : parts) {
            // Null and empty parts are dropped and the rest are joined by single spaces: d("load",
            // null, "ok") logs "load ok".
            if (!TextUtils.isEmpty(part)) {
                line.append(line.length() == 0 ? "" : " ").append(part);
            }
        }
        Log.d(TAG, line.toString());
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(Throwable throwable) {
        // A throwable without a message logs the text "null" along with its stack trace.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
