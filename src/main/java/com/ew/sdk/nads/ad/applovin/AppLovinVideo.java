/*
 * Adapts AppLovin rewarded (incentivized) video to the SDK's VideoAdAdapter. loadAd makes a new
 * incentivized interstitial for the zone id and preloads it. The load callback keeps the ad in
 * currentAd and reports success or the error code. show needs isReady and currentAd, then plays
 * the ad on BaseAgent.currentActivity with reward, playback, display and click listeners. The
 * reward is paid from the playback-end callback. The reward listener only logs. The display
 * listener reports show/view on open and viewEnd/closed on hide.
 */
package com.ew.sdk.nads.ad.applovin;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.DLog;

import java.util.Map;

public final class AppLovinVideo extends VideoAdAdapter {
    /**
     * Null until the first loadAd, so isReady stays false before any load.
     */
    public AppLovinIncentivizedInterstitial incentivizedAd;
    public AppLovinAd currentAd;

    @Override
    public String getName() {
        return "applovin";
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the AppLovin object itself, not from the ready flag that the
        // callbacks update.
        return incentivizedAd != null && incentivizedAd.isAdReadyToDisplay();
    }

    @Override
    public void loadAd() {
        try {
            adId = adData.adId;
            // Each load replaces the previous incentivized object, so an ad preloaded by an
            // earlier call is no longer reachable.
            incentivizedAd = AppLovinIncentivizedInterstitial.create(adId,
                    AppLovinSdk.getInstance(AppStart.mApp.getApplicationContext()));
            incentivizedAd.preload(createAdLoadListener());
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }

    @Override
    public void show(String page) {
        // When not ready, show returns with no log and no callback to adsListener.
        if (!isReady()) {
            return;
        }
        try {
            adData.page = page;
            if (currentAd != null) {
                // Playback needs a live activity, so BaseAgent.currentActivity must be set when
                // show runs.
                incentivizedAd.show(currentAd,
                        BaseAgent.currentActivity,
                        createRewardListener(),
                        createVideoPlaybackListener(),
                        createAdDisplayListener(),
                        createAdClickListener());
            } else {
                DLog.d("applovin", "video", page, "show error currentAd is null !!!");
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
                // Both flags are set before the success callback, so a listener reacting to it
                // already sees the ad as ready.
                loading = false;
                ready = true;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void failedToReceiveAd(final int i) {
                ready = false;
                loading = false;
                adsListener.onAdError(adData, String.valueOf(i), null);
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
     * 创建视频播放监听
     */
    private AppLovinAdVideoPlaybackListener createVideoPlaybackListener() {
        return new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                if (DLog.isDebug()) {
                    DLog.d("AppLovinVideo", "createVideoPlaybackListener", getName(), "video", adData.page, "videoPlaybackBegan called!");
                }
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
                // The reward is reported only when playback ended fully watched, and a video that
                // needs none (a gift) pays none. Partial views end without onRewarded.
                if (b && needRewarded) {
                    adsListener.onRewarded(adData);
                }
                if (DLog.isDebug()) {
                    DLog.d("AppLovinVideo", "createVideoPlaybackListener", getName(), "video", adData.page, "videoPlaybackEnded called!");
                }
            }
        };
    }

    /**
     * 创建奖励版位监听
     */
    private AppLovinAdRewardListener createRewardListener() {
        // Every callback here only writes a debug log; granting the reward does not depend on
        // AppLovin's reward validation.
        return new AppLovinAdRewardListener() {
            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                if (DLog.isDebug()) {
                    DLog.d("AppLovinVideo", "createRewardListener", getName(), "video", adData.page, "userDeclinedToViewAd called!");
                }
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                if (DLog.isDebug()) {
                    DLog.d("AppLovinVideo", "createRewardListener", getName(), "video", adData.page, "userOverQuota called!");
                }
            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                if (DLog.isDebug()) {
                    DLog.d("AppLovinVideo", "createRewardListener", getName(), "video", adData.page, "userRewardRejected called!");
                }
            }

            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                if (DLog.isDebug()) {
                    DLog.d("AppLovinVideo", "createRewardListener", getName(), "video", adData.page, "userRewardVerified called!");
                }
            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                if (DLog.isDebug()) {
                    DLog.d("AppLovinVideo", "createRewardListener", getName(), "video", adData.page, "validationRequestFailed called!");
                }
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
                // Unlike the interstitial, view start is reported together with show, not when
                // playback begins.
                adsListener.onAdShow(adData);
                adsListener.onAdView(adData);
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // Hide reports viewEnd before closed, so listeners see the view finish before the
                // close.
                ready = false;
                adsListener.onAdViewEnd(adData);
                adsListener.onAdClosed(adData);
            }
        };
    }
}
