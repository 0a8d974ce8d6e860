package com.tjbaobao.framework.utils;

import android.util.Log;

/** Stand-in for the tjbaobao framework's log helper (the framework isn't served). */
public class LogUtil {

    public static void exception(Throwable throwable) {
        Log.e("LogUtil", throwable.toString(), throwable);
    }
}
