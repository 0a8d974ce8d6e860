package com.google.android.gms.ads;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * Part of the Google Mobile Ads stand-in: loads answer on the main thread, filled for a
 * well-formed ad unit id ("ca-app-pub-" 16 digits "/" 10 digits) and failed (error 1, invalid
 * request) otherwise; shows open the stand-in's ad page.
 */
public final class StandIn {

    public static final int ERROR_INVALID_REQUEST = 1;
    private static final Pattern UNIT_ID = Pattern.compile("ca-app-pub-\\d{16}/\\d{10}");

    public static void load(String adUnitId, Runnable filled, Runnable failed) {
        standin.AdPage.load(adUnitId != null && UNIT_ID.matcher(adUnitId).matches(), filled, failed);
    }

    public static void show(Context context, standin.AdPage.Events events) {
        standin.AdPage.open(context, AdActivity.class, events);
    }
}
