package com.ew.sdk;

import android.app.Application;

/**
 * The application base of apps that carry the SDK.
 */
public class BaseApplication extends Application {
}
