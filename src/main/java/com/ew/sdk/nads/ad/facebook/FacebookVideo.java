/*
 * Wraps an Audience Network rewarded video in the shared video adapter. loadAd builds the listener
 * once, applies SDK settings, initializes the SDK if needed, and requests a new RewardedVideoAd.
 * The listener sets ready on load and clears it on impression or error. On completion it sends
 * view end and, when the inherited needRewarded is set, a reward; close is reported separately.
 * isReady checks SDK state and resets ready for an invalidated ad. show clears ready and records
 * the page, and onDestroy destroys the ad and nulls the field.
 */
package com.ew.sdk.nads.ad.facebook;

import android.text.TextUtils;

import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookVideo extends VideoAdAdapter {

    /**
     * Null before the first load and after onDestroy; replaced on each load.
     */
    public RewardedVideoAd rewardedVideoAd = null;
    /**
     * Built on the first load and shared by every later ad instance.
     */
    public RewardedVideoAdListener videoListener;

    @Override
    public String getName() {
        return "facebook";
    }

    @Override
    public boolean isReady() {
        // Checks match the interstitial's, except that an invalidated ad also resets ready, so the
        // flag stays false until a fresh load succeeds.
        String msg = null;
        if (rewardedVideoAd == null) {
            msg = "facebook rewardedVideoAd is null！ ready-> false!";
        } else if (!rewardedVideoAd.isAdLoaded()) {
            msg = "facebook rewardedVideoAd isAdLoaded is false ready-> false!!";
        } else if (!rewardedVideoAd.isAdInvalidated()) {
            // A loaded, valid ad is ready until show() clears the flag.
            return ready;
        } else {
            ready = false;
            msg = "facebook rewardedVideoAd isAdInvalidated() is false ready-> false!!!";
        }
        DLog.d(msg);
        return false;
    }

    @Override
    public void loadAd() {
        try {
            if (videoListener == null) {
                videoListener = createListener();
            }
            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }
            if (Constant.childDirected) {
                AdSettings.setIsChildDirected(true);
            }
            if (!AudienceNetworkAds.isInitialized(AppStart.mApp)) {
                AudienceNetworkAds.initialize(AppStart.mApp);
            }
            // The request is issued before onAdStartLoad is sent.
            rewardedVideoAd = new RewardedVideoAd(AppStart.mApp, adData.adId);
            rewardedVideoAd.setAdListener(videoListener);
            rewardedVideoAd.loadAd();
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }

    @Override
    public void show(String page) {
        try {
            // Cleared before showing; the page is recorded only when an ad object exists.
            ready = false;
            if (rewardedVideoAd != null) {
                rewardedVideoAd.show();
                ready = false;
                adData.page = page;
            }
        } catch (Exception e) {
            DLog.e("show error", e);
        }
    }

    @Override
    public void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            // Nulling makes isReady take its null branch and stops show from calling the destroyed
            // ad.
            rewardedVideoAd = null;
        }
        super.onDestroy();
    }

    private RewardedVideoAdListener createListener() {
        return new RewardedVideoAdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
                adsListener.onAdShow(adData);
                // The impression reports the show and clears ready, so isReady stays false once
                // the video is on screen.
                ready = false;
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Completion always sends onAdViewEnd; with needRewarded false, a finished video
                // yields only view end and then close.
                adsListener.onAdViewEnd(adData);
                if (needRewarded) {
                    adsListener.onRewarded(adData);
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Any error clears both flags and forwards code and message joined by a space.
                ready = false;
                loading = false;
                adsListener.onAdError(adData, adError.getErrorCode() + " " + adError.getErrorMessage(), null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading = false;
                // ready is set unconditionally, but the success event is sent only while
                // rewardedVideoAd is non-null, e.g. not after onDestroy has nulled it.
                ready = true;
                if (rewardedVideoAd != null) {
                    adsListener.onAdLoadSucceeded(adData);
                }
            }
        };
    }
}
