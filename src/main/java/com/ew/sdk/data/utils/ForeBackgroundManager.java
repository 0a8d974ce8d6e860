/*
 * Counts started activities to tell when the whole app enters or leaves the foreground. The first
 * start after a count of zero checks the session through AppInstallHelper, clears the active time
 * when a new session begins, and stamps foregroundStartTime. The stop that takes the count from
 * one to zero saves use time, active time and pause time while that stretch is still counted.
 * register must run once with the Application before the count means anything.
 */
package com.ew.sdk.data.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app between foreground and background: it records when the app came to the front,
 * opens a new session after a long pause, and on going to the back adds the time to the app's use
 * and active time (AppInstallHelper).
 */
public final class ForeBackgroundManager implements Application.ActivityLifecycleCallbacks {

    private static final ForeBackgroundManager instance = new ForeBackgroundManager();

    /** When the app last came to the front, in ms; while it is in the background, now (no stretch runs). */
    public long foregroundStartTime = System.currentTimeMillis();
    private int started;

    public static ForeBackgroundManager getInstance() {
        // While no activity is started, the stamp is moved to now, so a reader that subtracts it
        // gets about zero instead of a stale stretch.
        if (instance.started == 0) {
            instance.foregroundStartTime = System.currentTimeMillis();
        }
        return instance;
    }

    public void register(Application app) {
        // Unregistering first means a repeated register leaves one set of callbacks, not two that
        // would each count every start and stop.
        started = 0;
        app.unregisterActivityLifecycleCallbacks(this);
        app.registerActivityLifecycleCallbacks(this);
        AppInstallHelper.setAppInstallTimeAt();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so only the start from 0 to 1 runs this
        // block.
        if (started++ == 0) {
            if (AppInstallHelper.checkSession()) {
                AppInstallHelper.clearActiveTime();
            }
            foregroundStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The last stretch is saved while it still runs, then the app is in the background.
        if (started == 1) {
            AppInstallHelper.saveAppUseTime();
            AppInstallHelper.setActiveTime();
            AppInstallHelper.setAppPauseTime();
        }
        // The count never drops below zero, so a stop without a matching start cannot drive it
        // negative.
        started = Math.max(0, started - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
