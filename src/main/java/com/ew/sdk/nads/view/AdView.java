/*
 * A banner container that repeatedly asks the ad control manager for a ready banner adapter, shows
 * that adapter's view and then asks for the next banner to be cached. The loop runs on a Handler
 * that is started when the view is attached or becomes visible, and stopped when it is detached or
 * hidden. checkTask calls checkBanner1, which re-posts checkTask: after 5 seconds while no banner
 * is ready, otherwise after refreshInterval. The view swap runs on BaseAgent.HANDLER and reads the
 * view from the bannerView field.
 */
package com.ew.sdk.nads.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdCacheManager;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.nads.service.AdCtrlManager;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.ViewHelper;

import java.util.ArrayList;

public class AdView extends RelativeLayout
{
    public int         bannerHeight;

    public int bannerGravity;

    /**
     * Delay in milliseconds between refreshes once a banner is shown. It is replaced by the
     * configured gap in seconds times 1000 whenever that gap is positive, so a gap of 20 gives
     * 20000, and it keeps that value if the gap later drops to 0.
     */
    public int refreshInterval = 30000;
    public View         bannerView;
    public BannerAdAdapter bannerAdapter;

    public BannerAdAdapter getBanner()
    {
        return bannerAdapter;
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // When the banner style is nonzero, the view measures itself unconstrained. If that gives
        // 0 or less, the fallback below applies.
        if (AdConfigService.banner_style != 0) {
            int chHeightUnspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(chHeightUnspecified, chHeightUnspecified);
            bannerHeight = getMeasuredHeight();
        }
        if (bannerHeight <= 0) {
            // Fallback of 50 dp in pixels, so a density of 2.0 gives 100.
            bannerHeight = (int)(50 * AdSize.density);
        }
    }

    private void selectBanners() {
        ArrayList<AdsData> banners = AdConfigService.getInstance().allAdDatas.get(AdType.TYPE_BANNER_HASH);

        ArrayList<AdBase> normalAds = new ArrayList<>(4);
        ArrayList<AdBase> bidAds = new ArrayList<>(4);
        ArrayList<AdBase> skipAds = new ArrayList<>(4);

        AdCacheManager.getInstance().chooseAds("banner", banners, normalAds, bidAds, skipAds);

        // A new cache is requested only when banner configs exist and chooseAds put none of them
        // in the normal list.
        if (banners != null && banners.size() > 0 && normalAds.isEmpty()) {
            cacheNextBanner();
        }
    }

    public AdView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AdView(Context context)
    {
        this(context, null);
    }

    private void resizeToBanner(View contentParent) {
        int w;
        int h;
        int bannerStyle = AdConfigService.banner_style;
        // Style 0 uses a fixed 320x50 dp, so a density of 3.0 gives 960x150. Other styles use the
        // full screen width and the content's unconstrained measured height.
        if (bannerStyle == 0) {
            w = (int) (320 * AdSize.density);
            h = (int) (50 * AdSize.density);
        } else {
            w = AdSize.getWidthPixels();
            int chHeightUnspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            contentParent.measure(chHeightUnspecified, chHeightUnspecified);
            h = contentParent.getMeasuredHeight();
        }
        // The cast assumes the parent gives this view FrameLayout params. New params are built
        // only when none are set yet.
        FrameLayout.LayoutParams originLayParams = (FrameLayout.LayoutParams) getLayoutParams();
        if (originLayParams == null) {
            originLayParams = new FrameLayout.LayoutParams(w, h);
        }
        originLayParams.width = w;
        originLayParams.height = h;
        setLayoutParams(originLayParams);

        bannerHeight = h;
    }

    public void cacheNextBanner() {
        // The fail state for the banner is reset first, then the cache request is made.
        AdManager.getInstance().resetFail("banner");
        AdManager.getInstance().cache("banner", "banner");
    }

    public void checkBanner1() {
        // hasBanner1 also assigns bannerAdapter as a side effect, so the field is refreshed on
        // both branches.
        if (!hasBanner1()) {
            removeAllViews();
            selectBanners();
            // No ready banner: the view is cleared and checked again in 5 seconds instead of
            // waiting for refreshInterval.
            handler.postDelayed(checkTask, 5000);
        } else {
            if (bannerAdapter != null) {
                DLog.d("自动刷新去拉取fbiddingBanner回执");
                AdManager.getInstance().restBidding("banner");
            }
            try {
                bannerAdapter = (BannerAdAdapter) AdCtrlManager.getInstance().getAdAdapter("banner", "");
                if(bannerAdapter != null && bannerAdapter.isReady()) {
                    View contentParent = bannerAdapter.getBannerView();
                    if (contentParent == null) {
                        if (DLog.isDebug()) {
                            DLog.d("NGAds_banner view is null");
                        }
                        cacheNextBanner();
                        // Checked again, as when no banner is ready.
                        handler.postDelayed(checkTask, 5000);
                        return;
                    }
                    resizeToBanner(contentParent);

                    // The view is swapped only when the adapter's view is not already the first
                    // child, so an unchanged banner is not removed and re-added.
                    if (getChildCount() == 0 || getChildAt(0) != contentParent) {
                        bannerView = contentParent;
                        // The runnable reads bannerView when it runs, not when it is posted, so a
                        // later assignment before it runs is the one that gets added.
                        BaseAgent.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                AdView.this.removeAllViews();
                                try { AdView.this.addView(AdView.getBannerView(AdView.this)); } catch (Exception e) { DLog.e(e); }
                            }
                        });
                    }

                    // onAdShow is reported on every check that finds a ready adapter, even when
                    // the view was not swapped.
                    this.bannerAdapter.adsListener.onAdShow(this.bannerAdapter.getAdData());
                }
                if (DLog.isDebug()) {
                    DLog.d("NGAds_checkBanner1_start cache ad");
                }
                cacheNextBanner();
            } catch (Exception e) {
                // Exceptions are only logged. Rescheduling below still happens, so the loop keeps
                // running.
                DLog.e("AdView loadNextAd e", e);
            }

            int gap = AdConfigService.getInstance().getGapByType("banner");
            if (gap > 0) {
                refreshInterval = gap * 1000;
            }

            handler.postDelayed(checkTask, refreshInterval);
        }
    }

    public Handler handler;
    public Runnable checkTask = new Runnable() {
        @Override
        public void run()
        {
            checkBanner1();
        }
    };

    public static View getBannerView(AdView view) {
        // Static accessor used by the posted runnable to read the current bannerView.
        return view.bannerView;
    }

    public boolean hasBanner1() {
        this.bannerAdapter = (BannerAdAdapter) AdCtrlManager.getInstance().getAdAdapter("banner", "");
        AdAdapter adapter = this.bannerAdapter;
        return adapter != null && adapter.isReady();
    }

    private void stopChecking() {
        if (handler != null) {
            // The handler is set to null so that a later startChecking creates a fresh one.
            // Pending checks are removed first so no old loop continues.
            handler.removeCallbacks(checkTask);
            handler = null;
        }
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    private void startChecking() {
        // The null check keeps repeated attach or visibility events from starting a second polling
        // loop. new Handler() binds to the looper of the calling thread.
        if (handler == null) {
            handler = new Handler();
            handler.post(checkTask);
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        startChecking();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        stopChecking();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            startChecking();
        } else {
            stopChecking();
        }
    }

    /**
     * 根据尺寸重置banner大小
     */
    public void reSize(int w, int h)
    {
        // The current layout params must be set and nonzero. For example, with params of 320x50
        // and a target of 640x200, oratio 6.4 is not below sratio 3.2, so scale is 640/320 = 2. dw
        // = -320 and dh = -150 give translations of +160 and +75, which center the scaled banner
        // in the target.
        ViewGroup.LayoutParams params = getLayoutParams();
        float oh = params.height;
        float ow = params.width;

        float sw = w * 1.0f;
        float sh = h * 1.0f;

        float oratio = ow * 1.0f / oh;
        float sratio = sw * 1.0f / sh;
        // uniform scale so the banner fits inside w x h
        float scale;
        if (oratio < sratio) {
            scale = sh / oh;
        } else {
            scale = sw / ow;
        }
        int dh = (int) (oh - h);
        int dw = (int) (ow - w);
        ViewHelper.setTranslationX(this, -dw / 2.0f);
        ViewHelper.setTranslationY(this, -dh / 2.0f);
        ViewHelper.setScaleX(this, scale);
        ViewHelper.setScaleY(this, scale);
        ViewHelper.setRotation(this, 0);
    }

    public void setBannerGravity(int bannerGravity) {
        this.bannerGravity = bannerGravity;
    }
}
