/*
 * Wraps an AdMob RewardedAd as a video adapter. Each loadAd builds a new RewardedAd for
 * BaseAgent.currentActivity and adData.adId and loads it with loadCallback. That callback sets
 * ready only when the ad reports itself loaded. show displays the ad with rewardedCallback, which
 * reports open, close, failure to show and, when needRewarded is set, the earned reward. isReady
 * needs both an ad object and the ready flag.
 */
package com.ew.sdk.nads.ad.admob;

import androidx.annotation.NonNull;

import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.DLog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class AdMobVideo extends VideoAdAdapter {

    public RewardedAd rewardedAd;

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public boolean isReady() {
        return rewardedAd != null && ready;
    }

    @Override
    public void loadAd() {
        try {
            // Each load replaces the previous ad object, so the callbacks and show always act on
            // the latest request.
            rewardedAd = new RewardedAd(BaseAgent.currentActivity, adData.adId);
            adsListener.onAdStartLoad(adData);
            final AdRequest request = AdRequestHelper.getAdRequest();
            // The result arrives asynchronously through loadCallback, which is the only place
            // ready becomes true.
            rewardedAd.loadAd(request, loadCallback);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
            loading = false;
            adsListener.onAdError(adData, "loadAd error!", e);
        }
    }

    @Override
    public void show(String page) {
        try {
            if (rewardedAd != null) {
                adData.page = page;
                rewardedAd.show(BaseAgent.currentActivity, rewardedCallback);
                DLog.d("AdmobVideo start [show] " + isReady());
            } else {
                if (DLog.isDebug()) {
                    DLog.d("AdmobVideo [show] video is null " + isReady());
                }
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "show error!", e);
        } finally {
            // The finally block clears ready on every path, including a missing ad and a thrown
            // exception, so any show attempt uses up the load.
            ready = false;
        }
    }

    public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            // If the callback fires but the ad does not report loaded, ready is cleared.
            // onAdNoFound is sent only when DLog.isDebug() is true, and loading is cleared in both
            // branches.
            if (rewardedAd.isLoaded()) {
                ready = true;
                adsListener.onAdLoadSucceeded(adData);
            } else {
                ready = false;
                if (DLog.isDebug()) {
                    adsListener.onAdNoFound(adData);
                }
            }
            loading = false;
        }

        @Override
        public void onRewardedAdFailedToLoad(int i) {
            ready = false;
            loading = false;
            adsListener.onAdError(adData, String.valueOf(i), null);
        }
    };

    public RewardedAdCallback rewardedCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            ready = false;
            adsListener.onAdShow(adData);

            if (DLog.isDebug()) {
                DLog.d("AdmobVideo onRewardedAdOpened ---------");
            }
        }

        @Override
        public void onRewardedAdClosed() {
            ready = false;
            adsListener.onAdClosed(adData);
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            // The reward is passed on only while the adapter's needRewarded flag is set.
            if (needRewarded) {
                adsListener.onRewarded(adData);
            }
        }

        @Override
        public void onRewardedAdFailedToShow(int i) {
            // A failure to show clears both flags and reports the numeric code as the message.
            ready = false;
            loading = false;
            adsListener.onAdError(adData, String.valueOf(i), null);
        }
    };
}
