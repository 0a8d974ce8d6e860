package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for UMeng's analytics (an analytics service that can't run here): it records the
 * events it is given, in {@link #events} ("id {params}") and in the log.
 */
public class MobclickAgent {

    public static final List<String> events = new ArrayList<>();

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        // Kept in memory and logged, not sent to UMeng.
        String event = eventId + " " + params;
        events.add(event);
        Log.i("MobclickAgent", event);
    }
}
