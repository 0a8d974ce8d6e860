package com.tjbaobao.framework.base;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the tjbaobao framework's application holder (the framework isn't served): it keeps
 * the application that init was given.
 */
public class BaseApplication {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }
}
