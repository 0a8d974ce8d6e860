/*
 * Adapts AppLovin interstitials to the SDK's InterstitialAdAdapter. loadAd asks AppLovin for the
 * next ad in the zone named by adData.adId. The load callbacks keep that ad in currentAd, update
 * the ready and loading flags, and report to adsListener. show then builds a fresh dialog,
 * attaches display, click and video listeners, and renders currentAd. So a successful load must
 * come before show; otherwise show only logs. Hiding the ad clears ready but keeps currentAd.
 */
package com.ew.sdk.nads.ad.applovin;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;

public class AppLovinInterstitial extends InterstitialAdAdapter {
    /**
     * Last ad handed over by adReceived; nothing in this class clears it after display, so a later
     * show would render the same ad again.
     */
    public AppLovinAd currentAd;

    @Override
    public String getName() {
        return "applovin";
    }

    @Override
    public boolean isReady() {
        // Readiness is the flag kept by the callbacks here, not a query to the AppLovin SDK.
        return ready;
    }

    /**
     * 加载广告方法
     */
    @Override
    public void loadAd() {
        try {
            adId = adData.adId;
            AppLovinSdk.getInstance(AppStart.mApp.getApplicationContext())
                    .getAdService()
                    .loadNextAdForZoneId(adId, createAdLoadListener());
            // Start-of-load is reported only after the request call returns; if it throws, the
            // error is only logged and no callbacks fire.
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }

    /**
     * 显示广告
     */
    @Override
    public void show(String page) {
        try {
            adData.page = page;
            // A new dialog is built on every show, bound to the application context rather than an
            // activity.
            AppLovinInterstitialAdDialog inter = AppLovinInterstitialAd.create(
                    AppLovinSdk.getInstance(AppStart.mApp.getApplicationContext()), AppStart.mApp.getApplicationContext());
            inter.setAdDisplayListener(createAdDisplayListener());
            inter.setAdClickListener(createAdClickListener());
            inter.setAdVideoPlaybackListener(createVideoPlaybackListener());
            if (currentAd != null) {
                inter.showAndRender(currentAd);
            } else {
                // With no loaded ad, nothing is displayed and adsListener gets no callback, only a
                // debug log.
                DLog.d("applovin", "interstitial", page, "show error currentAd is null !!!");
            }
        } catch (Exception e) {
            DLog.e("show error", e);
        }
    }

    /**
     * 创建加载监听
     *
     * @return loadlistener
     */
    private AppLovinAdLoadListener createAdLoadListener() {
        return new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd appLovinAd) {
                currentAd = appLovinAd;
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void failedToReceiveAd(final int i) {
                ready = false;
                loading = false;
                // AppLovin's numeric error code is passed on as its decimal string, e.g. 204
                // becomes "204".
                adsListener.onAdError(adData, String.valueOf(i), null);
            }
        };
    }

    /**
     * 创建版位展示监听
     */
    private AppLovinAdDisplayListener createAdDisplayListener() {
        return new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                adsListener.onAdShow(adData);
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // Clearing ready on hide makes isReady false until another load succeeds.
                ready = false;
                adsListener.onAdClosed(adData);
            }
        };
    }

    /**
     * 创建点击监听
     */
    private AppLovinAdClickListener createAdClickListener() {
        return new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                adsListener.onAdClicked(adData);
            }
        };
    }

    /**
     * 创建视频监听
     */
    private AppLovinAdVideoPlaybackListener createVideoPlaybackListener() {
        return new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                adsListener.onAdView(adData);
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
                adsListener.onAdViewEnd(adData);
            }
        };
    }
}
