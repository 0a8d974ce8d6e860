package com.tjbaobao.framework.utils;

import android.os.SystemClock;

/** Stand-in for the tjbaobao framework's tools (the framework isn't served). */
public class Tools {

    private static final long CLICK_GAP = 500;
    /** When the last click was accepted (SystemClock.elapsedRealtime). */
    public static long lastClick = Long.MIN_VALUE / 2;

    /** True for a click that follows the last accepted one within half a second. */
    public static synchronized boolean cantOnclik() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < CLICK_GAP) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
