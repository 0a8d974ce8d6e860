package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for UMeng's configuration (an analytics service that can't run here). */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static boolean initialized;

    public static void init(Context context, int deviceType, String pushSecret) {
        // Only a flag is set; the context and secret are ignored.
        initialized = true;
        Log.i("UMConfigure", "initialized for device type " + deviceType);
    }
}
