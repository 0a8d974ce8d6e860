/*
 * Holds the screen facts that network ads are laid out with. The measurements are read live from
 * DeviceUtil through the app context, while density and banner size are shared static settings.
 */
package com.ew.sdk.ads.common;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DeviceUtil;

/** The screen that the network ads are laid out on, and the banner size they take. */
public class AdSize {

    public enum AdBannerSize {
        ADSIZE_UNIT_320, ADSIZE_UNIT_468, ADSIZE_UNIT_728
    }

    /**
     * These start at scale 1 and the 320 unit and stay so until something assigns them.
     */
    public static float density = 1f;
    public static AdBannerSize adSize = AdBannerSize.ADSIZE_UNIT_320;

    public static int getWidthPixels() {
        return DeviceUtil.getWidthPixels(AppStart.mApp);
    }

    public static int getHeightPixels() {
        return DeviceUtil.getHeightPixels(AppStart.mApp);
    }

    public static int getOrientation() {
        return DeviceUtil.getOrientation(AppStart.mApp);
    }
}
