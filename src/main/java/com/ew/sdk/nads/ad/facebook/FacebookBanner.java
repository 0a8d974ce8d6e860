/*
 * Loads a Facebook Audience Network standard banner (AdView) and hands it to the caller. loadAd
 * runs only while loadEnabled is set and adData exists; it configures and initializes the SDK,
 * picks the banner height from AdConfigService.banner_style and the current AdSize unit, sets
 * pixel layout params from the screen density, and starts the request. onAdLoaded sets ready and
 * switches loadEnabled off, so later loadAd calls return early until loadAdBanner turns it back
 * on. Errors clear ready and loading and are reported to adsListener.
 */
package com.ew.sdk.nads.ad.facebook;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

/**
 * 功能：banner类配置
 */
public class FacebookBanner extends BannerAdAdapter {
    /**
     * Recreated by each loadAd that passes the checks; getBannerView returns the current instance
     * even before its load has finished.
     */
    public AdView adView;
    /**
     * Starts true; turned off after a successful load and back on by loadAdBanner or
     * setLoadEnabled.
     */
    public boolean loadEnabled = true;

    public static AdBase getAdData(FacebookBanner banner) {
        return banner.adData;
    }

    /**
     * Returns the value it stored.
     */
    public static boolean setLoadEnabled(FacebookBanner banner, boolean enabled) {
        banner.loadEnabled = enabled;
        return enabled;
    }

    public static AdBase getLoadedAdData(FacebookBanner banner) {
        return banner.adData;
    }

    public static AdBase getClickedAdData(FacebookBanner banner) {
        return banner.adData;
    }

    @Override
    public View getBannerView() {
        // Unlike FBBanner, taking the view does not clear ready.
        return adView;
    }

    @Override
    public String getName() {
        // Reports "facebook", distinct from the "fbnative" name used by the native adapters.
        return "facebook";
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    // 用于加载广告
    @Override
    public void loadAd() {
        if (!loadEnabled) {
            // 如果已加载，则不再加载
            return;
        }

        if (adData == null) {
            // 当配置中没有facebook广告时，不加载
            return;
        }

        try {
            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }

            if (Constant.childDirected) {
                AdSettings.setIsChildDirected(true);
            }
            if (!AudienceNetworkAds.isInitialized(AppStart.mApp)) {
                AudienceNetworkAds.initialize(AppStart.mApp);
            }

            // The placement id for this load is copied into adId and used for every AdView built
            // below.
            adId = adData.adId;

            if (AdConfigService.banner_style == 0) {
                // Style 0 uses a fixed 320x50 dp box; at density 3.0 that is 960x150 px.
                adView = new AdView(AppStart.mApp, adId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (320 * com.ew.sdk.ads.common.AdSize.density), (int) (50 * com.ew.sdk.ads.common.AdSize.density));
                adView.setLayoutParams(layoutParams);
            } else {
                // Other styles use full width with a height set by the size unit: 468 gives a
                // 50-high ad in a 60 dp box, 728 a 90-high ad in 90 dp, anything else 50 dp.
                switch (com.ew.sdk.ads.common.AdSize.adSize) {
                    case ADSIZE_UNIT_468: {
                        adView = new AdView(AppStart.mApp, adId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (60 * com.ew.sdk.ads.common.AdSize.density));
                        adView.setLayoutParams(layoutParams);
                    }
                    break;
                    case ADSIZE_UNIT_728: {
                        adView = new AdView(AppStart.mApp, adId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (90 * com.ew.sdk.ads.common.AdSize.density));
                        adView.setLayoutParams(layoutParams);
                    }
                    break;
                    default: {
                        adView = new AdView(AppStart.mApp, adId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * com.ew.sdk.ads.common.AdSize.density));
                        adView.setLayoutParams(layoutParams);
                    }
                }
            }
            // Content is aligned to the bottom of the AdView's box.
            adView.setGravity(Gravity.BOTTOM);
            // Set a listener to get notified on changes or
            // when the user interact with the ad.
            adView.setAdListener(createAdListener());

            // Here onAdStartLoad is reported before the request starts, and no onAdInit is
            // reported.
            adsListener.onAdStartLoad(adData);

            adView.loadAd();
        } catch (Exception e) {
            // A failure is only logged, so the caller gets no error callback for it.
            DLog.e("loadAd error", e);
        }
    }

    /**
     * Re-enables loading and loads at once; after a successful load this is the path that loads
     * again.
     */
    public void loadAdBanner() {
        loadEnabled = true;
        loadAd();
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                ready = false;
                loading = false;
                // Same error text format as the other adapters: code, one space, message.
                adsListener.onAdError(getAdData(FacebookBanner.this), adError.getErrorCode() + " " + adError.getErrorMessage(), null);
            }

            // Ad finished loading.
            @Override
            public void onAdLoaded(Ad ad) {
                ready = true;
                // Blocks further plain loadAd calls until loading is re-enabled.
                loadEnabled = false;
                loading = false;
                adsListener.onAdLoadSucceeded(getLoadedAdData(FacebookBanner.this));
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(getClickedAdData(FacebookBanner.this));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression is logged.
            }
        };
    }
}
