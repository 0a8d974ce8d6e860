package com.google.firebase;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Part of the Firebase stand-in (Firebase's services can't run here): the running app, found as
 * Android's own ActivityThread knows it, and the main thread that completes its tasks.
 */
public final class StandIn {

    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Application app() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running app", e);
        }
    }
}
