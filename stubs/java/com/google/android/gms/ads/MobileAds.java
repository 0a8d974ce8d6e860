package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' start: it keeps the app id it was started with. */
public class MobileAds {

    public static String applicationId;

    public static void initialize(Context context, String appId) {
        // Only keeps the id here; Google Mobile Ads starts its SDK.
        applicationId = appId;
    }
}
