package com.facebook.ads;

import java.util.regex.Pattern;

/**
 * Part of the Facebook Audience Network stand-in (an ad service that can't run here): a placement
 * id is well formed as "&lt;app id&gt;_&lt;placement&gt;" (digits), and a load fills for one.
 */
public final class StandIn {

    private static final Pattern PLACEMENT = Pattern.compile("\\d+_\\d+");

    public static boolean wellFormed(String placementId) {
        return placementId != null && PLACEMENT.matcher(placementId).matches();
    }

    public static final AdError NO_FILL = new AdError(1001, "No fill");
}
