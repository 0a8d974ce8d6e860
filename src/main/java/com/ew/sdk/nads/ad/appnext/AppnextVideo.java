/*
 * Adapts Appnext's RewardedVideo to the video ad adapter. loadAd creates the video once, using
 * BaseAgent's current activity, and wires one listener to all six callbacks before asking it to
 * load. show plays the video. onDestroy releases it, so the next loadAd builds a new one.
 * Readiness comes straight from the SDK's isAdLoaded rather than from a local flag. The listener
 * turns SDK callbacks into adsListener events.
 */
package com.ew.sdk.nads.ad.appnext;

import android.app.Activity;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.DLog;

public class AppnextVideo extends VideoAdAdapter {
    public RewardedVideo rewardedVideo;

    @Override
    public String getName() {
        return "appnext";
    }

    @Override
    public boolean isReady() {
        // A missing video or an SDK exception both count as not ready.
        try {
            if (rewardedVideo != null) {
                return rewardedVideo.isAdLoaded();
            }
        } catch (Exception e) {
            DLog.e("ready error", e);
        }
        return false;
    }

    @Override
    public void loadAd() {
        Activity activity = BaseAgent.currentActivity;
        // An existing video is reused. Without a current activity, no video is created.
        if (this.rewardedVideo == null && activity!=null) {
            try {
                rewardedVideo = new RewardedVideo(activity, adData.adId);
                AppnextListener adListener = createAdListener();
                rewardedVideo.setOnAdLoadedCallback(adListener);
                rewardedVideo.setOnAdOpenedCallback(adListener);
                rewardedVideo.setOnAdClickedCallback(adListener);
                rewardedVideo.setOnAdClosedCallback(adListener);
                rewardedVideo.setOnAdErrorCallback(adListener);
                rewardedVideo.setOnVideoEndedCallback(adListener);
            } catch (Exception e) {
                DLog.e("initAd error", e);
            }
        }
        adsListener.onAdStartLoad(adData);
        // No video exists when there is no current activity or creation failed
        if (rewardedVideo != null) {
            rewardedVideo.loadAd();
        }
    }

    @Override
    public void show(String traceId) {
        try {
            if (rewardedVideo != null) {
                // The trace id is recorded only when there is a video to show.
                adData.page = traceId;
                rewardedVideo.showAd();
            }
        } catch (Exception e) {
            DLog.e("show error", e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (rewardedVideo != null) {
                rewardedVideo.destroy();
                // Nulling the field makes the next loadAd create a fresh video bound to whatever
                // activity is current then.
                rewardedVideo = null;
            }
        } catch (Exception e) {
            DLog.e("destroy error", e);
        }
    }

    public AppnextListener createAdListener() {
        return new AppnextListener() {
            @Override
            public void adLoaded(String bannerId) {
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            public void adLoaded() {
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void adOpened() {
                adsListener.onAdShow(adData);
            }

            @Override
            public void adClicked() {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdClosed() {
                // The reward is sent on close, before onAdClosed, and depends only on
                // needRewarded. videoEnded does not grant it.
                if (needRewarded) {
                    adsListener.onRewarded(adData);
                }
                adsListener.onAdClosed(adData);
            }

            @Override
            public void adError(String error) {
                // An error only clears loading. isReady still asks the SDK directly.
                loading = false;
                adsListener.onAdError(adData, error, null);
            }

            @Override
            public void videoEnded() {
                adsListener.onAdViewEnd(adData);
            }
        };
    }

}
