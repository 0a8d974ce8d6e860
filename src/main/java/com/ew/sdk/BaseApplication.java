/*
 * Starts the SDK through AppStart, right after the platform's own application setup in onCreate.
 */
package com.ew.sdk;

import android.app.Application;

import com.ew.sdk.plugin.AppStart;

/**
 * The application base of apps that carry the SDK: starting the app starts the SDK.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppStart.start(this);
    }
}
