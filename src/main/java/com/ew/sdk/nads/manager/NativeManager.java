/*
 * Holds one current native ad adapter and places its view either in a per-activity transparent
 * overlay or in a caller's container; it can also place a banner in a container. onCreate must add
 * an activity's overlay, keyed by the activity's hash code, before showNative(Activity, ...) does
 * anything, and onDestroy removes it. Each path that takes a new adapter from AdCtrlManager first
 * runs releaseCurrentAd, which detaches the old view and ends a Vungle ad, so currentAd holds at
 * most one native ad. hideNative and the no-argument showNative only toggle the visibility of the
 * held view.
 */
package com.ew.sdk.nads.manager;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.ew.sdk.nads.ad.vungle.VungleNative;
import com.ew.sdk.nads.service.AdCtrlManager;
import com.ew.sdk.nads.service.AdMutexHelper;
import com.ew.sdk.nads.view.AdView;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.ViewHelper;
import com.vungle.warren.VungleNativeAd;

public final class NativeManager {
    /**
     * One overlay per activity, keyed by Activity.hashCode(); filled by onCreate and emptied by
     * onDestroy.
     */
    public SparseArray<RelativeLayout> activityLayouts = new SparseArray<>(2);
    /**
     * The native adapter currently in use, or null; it is replaced only after releaseCurrentAd has
     * run.
     */
    public NativeAdAdapter currentAd;

    private NativeManager() {
    }

    public static class SingletonHolder {
        public static final NativeManager instance = new NativeManager();

        public static NativeManager getInstance() {
            return instance;
        }
    }

    public static NativeManager getInstance() {
        return NativeManager.SingletonHolder.getInstance();
    }

    public void cacheNative() {
        DLog.d("NGAds_NativeManager_cacheNative");
        AdManager.getInstance().cache("native", "native");
    }

    /**
     * The argument goes to AdCtrlManager as the style; when no adapter is available, null is
     * returned and the current ad is kept.
     */
    public NativeAdAdapter getNativeView(String style) {
        AdAdapter adAdapter = AdCtrlManager.getInstance().getAdAdapter("native", style);
        if (adAdapter != null) {
            releaseCurrentAd();
            currentAd = (NativeAdAdapter) adAdapter;
            return currentAd;
        }
        return null;
    }

    public boolean hasNative(String page) {
        try {
            return AdManager.getInstance().hasNative(page);
        } catch (Exception e) {
            DLog.e("hasNative error", e);
            return false;
        }
    }

    /**
     * 隐藏当前native广告
     */
    public void hideNative() {
        try {
            if (currentAd != null) {
                final ViewGroup nativeLayout = (ViewGroup) currentAd.getNativeView();
                if (nativeLayout != null) {
                    // The visibility change is posted to the UI thread of
                    // BaseAgent.currentActivity, so this method may be called off that thread; the
                    // view stays attached for showNative() to reveal.
                    BaseAgent.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeLayout.setVisibility(View.GONE);
                        }
                    });
                }
                // vungle 设置为不可见
                if (currentAd instanceof VungleNative) {
                    // Vungle's own ad object is also told it is hidden, in addition to the view.
                    VungleNativeAd vungleNativeAd = ((VungleNative) currentAd).vungleNativeAd;
                    if (vungleNativeAd != null) {
                        vungleNativeAd.setAdVisibility(false);
                    }
                }
            }
        } catch (Exception e) {
            DLog.e("hide native failed", e);
        }
    }

    public void onCreate(Activity activity) {
        // A second call for the same activity returns here, so only one overlay is ever added per
        // activity.
        int id = activity.hashCode();
        if (activityLayouts.indexOfKey(id) >= 0) {
            return;
        }

        RelativeLayout relativeLayout = new RelativeLayout(activity.getApplicationContext());
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        relativeLayout.setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup root;
        // With a transparent navigation bar the overlay goes into the content view; otherwise it
        // goes into the whole decor view.
        if (Constant.transparentNavBar) {
            root = (ViewGroup) activity.findViewById(android.R.id.content);
        } else {
            Window window = activity.getWindow();
            root = (ViewGroup) window.getDecorView();
        }
        root.addView(relativeLayout, params);

        activityLayouts.put(id, relativeLayout);
    }

    public void onDestroy(Activity activity) {
        int id = activity.hashCode();
        if (activityLayouts.indexOfKey(id) <= -1) {
            return;
        }
        RelativeLayout relativeLayout = activityLayouts.get(id);
        // Children, including any native ad view, are removed before the overlay itself is
        // detached.
        relativeLayout.removeAllViews();
        if (relativeLayout.getParent() != null) {
            ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
        }
        activityLayouts.remove(id);
    }

    /**
     * Sets the view to a 320x250 dp box, scales it to fit wholly inside maxWidth x maxHeight while
     * keeping the aspect ratio, and shifts it by half the size difference on each axis. Example at
     * density 2: the box is 640x500 px, and for a 1080x500 container 640/500 = 1.28 is below 2.16.
     * So scale = 500/500 = 1.0 and translateX = (640 - 1080)/2 = -220, which moves the view 220 px
     * right.
     */
    public void reSize(View view, int maxWidth, int maxHeight) {
        // 原始尺寸
        int realWidth = (int) (320 * AdSize.density);
        int realHeight = (int) (250 * AdSize.density);

        // Without layout params the size is not set here, but the scale and offsets are still
        // applied.
        if (view.getLayoutParams() != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = realWidth;
            layoutParams.height = realHeight;
        }

        float scale;
        if ((1.0f * realWidth) / (1.0f * realHeight) < (1.0f * maxWidth) / (1.0f * maxHeight)) {
            scale = (1.0f * maxHeight) / (1.0f * realHeight);
        } else {
            scale = (1.0f * maxWidth) / (1.0f * realWidth);
        }

        float translateY = (realHeight - maxHeight) / 2f;
        float translateX = (realWidth - maxWidth) / 2f;
        ViewHelper.setTranslationX(view, -translateX);
        ViewHelper.setTranslationY(view, -translateY);
        ViewHelper.setScaleX(view, scale);
        ViewHelper.setScaleY(view, scale);
        ViewHelper.setRotation(view, 0);

        // Each resize also starts preloading the next native ad.
        getInstance().cacheNative();
    }

    /**
     * 移除当前native广告
     */
    public void removeNative() {
        try {
            if (currentAd != null) {
                // The listener is told the ad closed before the release; if this call throws, the
                // catch below only logs it and releaseCurrentAd is not reached.
                currentAd.adsListener.onAdClosed(currentAd.getAdData());
            }
            releaseCurrentAd();
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * 显示native广告
     */
    public void showNative() {
        // Only reshows a view that is still attached, as after hideNative; a released ad or a
        // detached view is ignored.
        if (currentAd == null || currentAd.getNativeView() == null || currentAd.getNativeView().getParent() == null) {
            return;
        }
        currentAd.getNativeView().setVisibility(View.VISIBLE);
        // vungle 设置为可见
        if (currentAd instanceof VungleNative) {
            VungleNativeAd vungleNativeAd = ((VungleNative) currentAd).vungleNativeAd;
            if (vungleNativeAd != null) {
                vungleNativeAd.setAdVisibility(true);
            }
        }
    }

    /**
     * 显示广告
     *
     * @param page 页面标识符
     */
    public void showNative(Activity activity, int left, int top, int right, int bottom, String page) {
        if (activity == null) {
            return;
        }

        // Returns unless onCreate has already built the overlay for this activity.
        if (activityLayouts.indexOfKey(activity.hashCode()) < 0) {
            return;
        }

        AdAdapter adAdapter = AdCtrlManager.getInstance().getAdAdapter("native", page);
        if (adAdapter == null)
            return;

        // The previous ad's view is detached before the new adapter is stored and tagged with this
        // page.
        releaseCurrentAd();
        currentAd = (NativeAdAdapter) adAdapter;
        currentAd.getAdData().page = page;

        if (DLog.isDebug()) {
            DLog.d("NativeManager", "showNative", adAdapter.getAdData().name, adAdapter.getAdData().type,
                    adAdapter.getAdData().page, "will show");
        }

        View view = currentAd.getNativeView();
        if (view == null) {
            return;
        }

        onCreate(activity);
        // Because the key was checked above, onCreate returns at once, and this line fetches the
        // existing overlay.
        RelativeLayout relativeLayout = activityLayouts.get(activity.hashCode());
        if (relativeLayout == null) {
            return;
        }

        relativeLayout.addView(view);
        // Example: with overlay height 1920 and the rectangle (0, 1500, 1080, 1800), the call is
        // show(1080, 300, 0, 120, page); a failure is only logged, and the view stays added.
        try {
            // The overlay lays its ads out from its bottom: the y offset is the rectangle's distance from it.
            currentAd.show(right - left, bottom - top, left, relativeLayout.getHeight() - bottom, page);
        } catch (Exception e) {
            DLog.e(e);
        }

        // The view is visible only if AdMutexHelper allows native on this page; either way,
        // AdManager.mutexHide then receives this ad's data.
        view.setVisibility(AdMutexHelper.getInstance().checkAdMutex("native", page) ? View.VISIBLE : View.GONE);
        AdManager.getInstance().mutexHide(currentAd.getAdData());
    }

    /**
     * Mode 1 places the current native ad, mode 2 a banner, and any other value does nothing. The
     * work is posted to the container, so its width and height are read in a later UI-thread pass
     * rather than at call time.
     */
    public void showNative(final ViewGroup container, final int mode, final String page) {
        if (container == null) {
            return;
        }

        container.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int width = container.getWidth();
                    int height = container.getHeight();

                    // native
                    if (mode == 1) {
                        // page is used as the style for getNativeView, which also makes this
                        // adapter currentAd.
                        NativeAdAdapter ga = NativeManager.getInstance().getNativeView(page);
                        if (ga == null) {
                            return;
                        }
                        View view = ga.getNativeView();
                        // The view is detached from any earlier parent first, because a view can
                        // have only one parent and addView below would throw otherwise.
                        if (view != null && view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        ga.bindView(page);

                        if (view != null) {
                            // reSize fits the 320x250 dp view to the container and triggers a new
                            // native preload.
                            NativeManager.getInstance().reSize(view, width, height);
                            FrameLayout frameLayout = new FrameLayout(AppStart.mApp);
                            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                            frameLayout.addView(view);
                            // The container's earlier content is cleared, so only the new wrapper
                            // remains.
                            container.removeAllViews();
                            container.addView(frameLayout);
                            ga.getAdData().page = page;
                            AdManager.getInstance().mutexHide(ga.getAdData());
                        }
                        // banner
                    } else if (mode == 2) {
                        // The banner path leaves currentAd untouched; the banner view is sized by
                        // its own reSize.
                        AdView adView = BannerManager.getInstance().getBannerView(AppStart.mApp);
                        if (adView != null) {
                            FrameLayout frameLayout = new FrameLayout(AppStart.mApp);
                            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                            frameLayout.addView(adView);
                            adView.reSize(width, height);
                            container.removeAllViews();
                            container.addView(frameLayout);
                        }
                    }
                } catch (Exception e) {
                    DLog.e(e);
                }
            }
        });
    }

    /**
     * Detaches the held view, ends display of a Vungle native ad and clears currentAd; with
     * nothing held, it only sets null.
     */
    private void releaseCurrentAd() {
        if (currentAd != null) {
            ViewGroup rootView = (ViewGroup) currentAd.getNativeView();
            if (rootView != null) {
                if (rootView.getParent() != null) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
            }

            if (currentAd instanceof VungleNative) {
                VungleNativeAd vungleNativeAd = ((VungleNative) currentAd).vungleNativeAd;
                if (vungleNativeAd != null) {
                    vungleNativeAd.finishDisplayingAd();
                }
            }
        }

        currentAd = null;
    }
}
