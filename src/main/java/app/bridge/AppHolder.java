/*
 * Resolves and caches the process's Application object without needing a Context passed in.
 * getApplication checks the cached field on the singleton INSTANCE and runs findApplication under
 * its lock only while nothing is cached. findApplication tries the framework's ActivityThread by
 * reflection first, then the current activity read from the Unity player class. It throws when
 * both routes give null, so nothing is cached and a later call searches again.
 */
package app.bridge;

import android.app.Activity;
import android.app.Application;

public class AppHolder {
    public static final AppHolder INSTANCE = new AppHolder();
    public Application application = null;

    public static Application getApplication() {
        // The unlocked check skips locking once a value is cached; the second check inside the
        // lock stops two threads that both saw null from both running the search.
        if (INSTANCE.application == null) {
            synchronized (INSTANCE) {
                if (INSTANCE.application == null) {
                    INSTANCE.application = findApplication();
                }
            }
        }
        return INSTANCE.application;
    }

    // Looks up the application through ActivityThread, falling back to Unity's current activity.
    public static Application findApplication() {
        Application app = null;
        try {
            final Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            final Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            // Any reflection failure, such as the class or method not being found, is printed and
            // leaves app null so the Unity route is tried.
            app = (Application) activityThreadClass.getMethod("getApplication").invoke(activityThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (app == null) {
            try {
                final Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                Activity activity = (Activity) unityPlayer.getField("currentActivity").get(unityPlayer);
                // If currentActivity holds null, the resulting NullPointerException is caught by
                // the handler below and app stays null.
                app = activity.getApplication();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reaching here means both routes failed; the exception propagates out of getApplication
        // without storing anything.
        if (app == null) {
            throw new RuntimeException("Get application error. Please call Common.init() init.");
        }
        return app;
    }
}
