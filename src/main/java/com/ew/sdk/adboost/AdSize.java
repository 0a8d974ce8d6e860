/*
 * Describes a banner size in dp and converts it to pixels for layout. A width of -1 means fill the
 * parent's width, and a height of -2 means pick a height from the screen's shorter side. Three
 * preset sizes are provided.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ew.sdk.utils.DeviceUtil;

/**
 * Banner广告尺寸类
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * Sentinel values: width -1 is passed on as a full-width request, and height -2 routes to
     * getAdaptiveBannerHeight.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(320, 250);
    /**
     * 单位：dp
     */
    public final int width;
    /**
     * 单位：dp
     */
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static int getAdaptiveBannerHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Uses the shorter screen side so the result is the same in both orientations; e.g.
        // 1080x1920 px at density 3 gives 360 dp, which selects 50 dp, or 150 px.
        width = width > height ? height : width;
        float dpWidth = width / metrics.density;
        int height50 = 50;
        int height60 = 60;
        int height90 = 90;
        if (dpWidth >= 320 && dpWidth < 468) {
            return (int) (height50 * metrics.density);
        }
        if (dpWidth >= 468 && dpWidth < 728) {
            return (int) (height60 * metrics.density);
        }
        if (dpWidth >= 728) {
            return (int) (height90 * metrics.density);
        }
        // Screens narrower than 320 dp also get the 50 dp height.
        return (int) (height50 * metrics.density);
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * @return 像素
     */
    public int getHeightInPixels(Context context) {
        // Only -2 counts as adaptive; any other height, including -1, is multiplied by the density
        // that DeviceUtil reports.
        if (height != -2) {
            return (int) (height * DeviceUtil.getDensity(context));
        } else {
            return getAdaptiveBannerHeight(context);
        }
    }

    /**
     * @return 像素，-1 表示铺满宽度
     */
    public int getWidthInPixels(Context context) {
        if (width != -1) {
            return (int) (width * DeviceUtil.getDensity(context));
        } else {
            return -1;
        }
    }
}
