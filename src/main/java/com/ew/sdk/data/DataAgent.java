/*
 * Holds the statistics' session setting and routes two statistics calls. Use time comes from
 * AppInstallHelper, and task events are only written to the log.
 */
package com.ew.sdk.data;

import android.text.TextUtils;
import android.util.Log;

import com.ew.sdk.data.utils.AppInstallHelper;
import com.ew.sdk.utils.DLog;

/** Settings of the SDK's statistics, and what it counts. */
public class DataAgent {

    /** A pause longer than this (s) ends the session: the next start opens a new one. */
    public static long sessionLimit = 30;

    /** How long the app has been used in all, in s. */
    public static long getAppUseTime() {
        // The total is kept by AppInstallHelper, which ForeBackgroundManager updates each time the
        // app goes to the background.
        return AppInstallHelper.getAppUseTime();
    }

    /** A task event for the SDK's statistics: where, what (TaskStatistics' codes), which task. */
    public static void trackTaskEvent(String enterType, String eventType, String page, String sectionId, String targetId,
            String taskType, String pubid) {
        // The seven fields are joined with spaces in this fixed order; TextUtils.join writes a
        // null field as "null".
        Log.i(DLog.TAG, "task_event " + TextUtils.join(" ", new String[]{enterType, eventType, page, sectionId, targetId, taskType, pubid}));
    }
}
