package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Adjust SDK (an analytics service that can't run here): it keeps the
 * configuration it was started with and records the events it is given, in {@link #events} and in
 * the log.
 */
public class Adjust {

    public static AdjustConfig config;
    /** The tokens of the tracked events, in order. */
    public static final List<String> events = new ArrayList<>();

    /**
     * This stub only stores and logs the config, unlike Adjust, which starts tracking with it.
     */
    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "started for " + adjustConfig.appToken + " in " + adjustConfig.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event.eventToken);
        Log.i("Adjust", "event " + event.eventToken);
    }
}
