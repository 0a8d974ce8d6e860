/*
 * Static state shared across the SDK: a main-looper handler and the activity last created or
 * resumed.
 */
package com.ew.sdk.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** What the SDK's parts share of the running app: its main thread and its current activity. */
public class BaseAgent {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** The activity in front, as AppStart's lifecycle callbacks last saw it; null before the first. */
    public static Activity currentActivity;
}
