package com.tjbaobao.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tjbaobao.framework.base.BaseApplication;

/** Stand-in for the tjbaobao framework's device helpers (the framework isn't served). */
public class DeviceUtil {

    /** The version name of this app's package, or null when it can't be read. */
    public static String getAppVersion() {
        Context context = BaseApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getScreenWidth() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
