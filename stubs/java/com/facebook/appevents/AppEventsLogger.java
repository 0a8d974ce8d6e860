package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook's app events (an analytics service that can't run here): it records the
 * events it is given, in {@link #events} ("name ad_type=...") and in the log.
 */
public class AppEventsLogger {

    public static final List<String> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Only recorded locally here, while Facebook's logger batches events and sends them to its
     * servers.
     */
    public void logEvent(String name, Bundle parameters) {
        StringBuilder event = new StringBuilder(name);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                event.append(' ').append(key).append('=').append(parameters.get(key));
            }
        }
        events.add(event.toString());
        Log.i("AppEventsLogger", event.toString());
    }
}
