/*
 * Records the own ads' events by writing them to the debug log under the "adboost_event" tag;
 * nothing here passes them any further.
 */
package com.ew.sdk.adboost.utils;

import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.utils.DLog;

/**
 * The own ads' events (shows, clicks, closes, pushes) for the SDK's analytics part; without that
 * part (SelfConstant.hasDataAgent false) nobody sends them here, and they are only logged.
 */
public final class EventUtils {

    public static void event(String type, String page, String action, SelfAdData adData) {
        // A missing ad is logged with a null name instead of failing.
        DLog.d("adboost_event", type, page, action, adData == null ? null : adData.name);
    }

    public static void eventPush(int count) {
        DLog.d("adboost_event", "push", String.valueOf(count));
    }
}
