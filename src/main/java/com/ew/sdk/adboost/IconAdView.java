/*
 * A 60x60 dp view that shows an icon ad and refreshes it while attached to a focused window. A
 * Handler runnable reloads the ad, then schedules itself again after the "icon" gap from AdConfig,
 * in seconds. Attaching and gaining focus start this chain; detaching and losing focus stop it.
 * Each loaded view replaces the previous child. showAd places the view by translation and resizes
 * it.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.AdAdapterListener;
import com.ew.sdk.adboost.adapter.IconAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DeviceUtil;
import com.ew.sdk.utils.ViewHelper;

/**
 * 图标广告，代码方式创建
 */
public class IconAdView extends RelativeLayout implements Ad {

    /**
     * Bound to the looper of the thread that creates the view, so reloads run on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Reloads, then reschedules itself; a gap of 30 puts the next run 30,000 ms later. The chain
     * runs until stop removes it.
     */
    public final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadAd();
            int gap = AdConfig.getInstance().getGapByType("icon");
            handler.postDelayed(this, gap * 1000);
        }
    };
    public final IconAdapter iconAdapter = new IconAdapter();

    public IconAdView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
                DeviceUtil.dip2px(context, 60),
                DeviceUtil.dip2px(context, 60)));
    }

    /**
     * Static helpers that call IconAdapter statics directly, so no view instance is needed.
     */
    public static void adClick() {
        IconAdapter.adIconClick();
    }

    public static boolean hasIcon() {
        return IconAdapter.hasIcon();
    }

    private void start() {
        // The first reload waits five seconds after the view is attached or regains focus; a
        // pending one is replaced, so one refresh chain runs.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 5 * 1000L);
    }

    private void stop() {
        // Removing the pending runnable ends the chain, since each run schedules only the next
        // one.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getPlacementId() {
        return "icon";
    }

    public boolean isReady;
    public AdListener adListener;

    @Override
    public void loadAd() {
        // isReady stays false until the next icon view arrives.
        isReady = false;
        iconAdapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdClicked(AdAdapter adapter) {
                if (null != adListener) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdError(AdAdapter adapter, AdError error) {
                if (adListener != null && error != null) {
                    adListener.onAdError(error.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(AdAdapter adapter, View view) {
                // Keeps exactly one icon child at a time.
                removeAllViews();
                addView(view);
                isReady = true;
                if (null != adListener) {
                    adListener.onAdLoaded();
                }
            }
        });
        iconAdapter.loadIconAd(getContext());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            start();
        } else {
            stop();
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * x 或 y 为 -1 时居中
     */
    public void showAd(int width, int height, int x, int y) {
        int screenW = DeviceUtil.getWidthPixels(AppStart.mApp);
        int screenH = DeviceUtil.getHeightPixels(AppStart.mApp);
        // A y of -1 centers vertically: with screenH 1920 and height 180, y becomes -870. That
        // moves the view up from the bottom-aligned position in IconManager's overlay, so its
        // center sits at 960. Any other y is negated, so it counts upward from the bottom.
        if (y == -1) {
            y = (int) ((height - screenH) / 2F);
        } else {
            y = -y;
        }
        // An x of -1 centers horizontally; with screenW 1080 and width 180, x becomes 450. Any
        // other x is used as a left offset.
        if (x == -1) {
            x = (int) ((screenW - width) / 2F);
        }
        ViewHelper.setTranslationX(this, x);
        ViewHelper.setTranslationY(this, y);
        // Layout params are never null here, because the constructor sets them and addView into a
        // parent assigns them too.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }
}
