/*
 * Adapts AdColony rewarded video to the VideoAdAdapter contract by delegating to one inner Video
 * helper, which the first loadAd creates and initialises. isReady, show and onDestroy forward to
 * that helper and report any exception through adsListener.onAdError instead of throwing. The
 * helper takes its zone from adData.adId, sets the reward listener through the static
 * AdColony.setRewardListener, and requests an interstitial for that zone. The AdColony callbacks
 * set the adapter's inherited ready and loading flags and pass fill, no-fill, open, click, close
 * and reward on to adsListener. loadAd must run before show, because show does nothing while video
 * is null.
 */
package com.ew.sdk.nads.ad.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.ew.sdk.utils.DLog;

/**
 * @Description: AdColony 视频
 */
public final class AdColonyVideo extends VideoAdAdapter {

    static final String NAME = "adcolony";
    public Video video;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isReady() {
        try {
            // Ready needs both the helper and its filled interstitial. An exception here is
            // reported and then treated as not ready.
            return video != null && video.isReady();
        } catch (Exception e) {
            adsListener.onAdError(adData, "ready error!", e);
        }
        return false;
    }

    @Override
    public void loadAd() {
        try {
            // Only the first load creates the helper, runs initAd and reports onAdInit. Later
            // loads reuse the same helper and its zone and just send a new request.
            if (video == null) {
                video = new Video();
                video.initAd(adData);
                adsListener.onAdInit(adData);
            }
            video.loadAd();
        } catch (Exception e) {
            adsListener.onAdError(adData, "AdColonyVideo loadAd error!", e);
        }
    }

    @Override
    public void onDestroy() {
        // The base class tears down first, then the helper releases its interstitial. A failure is
        // reported, not rethrown.
        super.onDestroy();
        try {
            if (video != null) {
                video.destroy();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "onDestroy error!", e);
        }
    }

    @Override
    public void show(String page) {
        try {
            if (video != null) {
                video.showVideo(page);
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "showVideo error!", e);
        }
    }

    public class Video {

        public AdBase adBase;
        /**
         * If adId does not split into exactly two parts, zoneId keeps this initial value. For
         * example, "abc_zone7" gives two parts and zone "zone7", while "a_b_c" gives three parts
         * and also skips SDK initialisation.
         */
        public String zoneId = "";
        public com.adcolony.sdk.AdColonyInterstitial interstitial;

        public AdColonyRewardListener rewardListener = new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward adColonyReward) {
                // The reward is passed on only while the adapter's needRewarded flag is set.
                // Otherwise the AdColony callback is dropped.
                if (needRewarded) {
                    adsListener.onRewarded(adBase);
                }
            }
        };

        public AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial adColonyInterstitial) {
                // The filled interstitial is kept for showVideo and destroy, and isReady needs
                // both it and ready.
                interstitial = adColonyInterstitial;
                loading = false;
                ready = true;
                adsListener.onAdLoadSucceeded(adBase);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone adColonyZone) {
                ready = false;
                loading = false;
                adsListener.onAdNoFound(adBase);
            }

            @Override
            public void onOpened(com.adcolony.sdk.AdColonyInterstitial interstitial) {
                adsListener.onAdShow(adBase);
            }

            @Override
            public void onClicked(com.adcolony.sdk.AdColonyInterstitial interstitial) {
                adsListener.onAdClicked(adBase);
            }

            @Override
            public void onClosed(com.adcolony.sdk.AdColonyInterstitial interstitial) {
                // Closing clears ready but keeps the used interstitial reference, so isReady stays
                // false until a new fill replaces it.
                ready = false;
                adsListener.onAdClosed(adBase);
            }
        };

        public void initAd(AdBase ab) {
            this.adBase = ab;
            // adId 格式为 "xxx_zoneId"
            String[] ads = ab.adId.split("_");
            if (ads.length == 2) {
                zoneId = ads[1];

                // AdColony initialisation runs from here only while the shared
                // Constant.adColonyInited flag is still unset.
                if (!Constant.adColonyInited) {
                    AdColonySDK.initAd();
                }
            }
        }

        public void destroy() {
            try {
                if (interstitial != null) {
                    // Clearing ready before destroy keeps isReady false even if destroy throws and
                    // interstitial stays set.
                    ready = false;
                    interstitial.destroy();
                    interstitial = null;
                    ready = false;
                }
            } catch (Exception e) {
                adsListener.onAdError(adBase, "destroyVideo error!", e);
            }
        }

        public void loadAd() {
            // The start is reported before the request. The outcome arrives later through
            // interstitialListener, and the reward listener is registered again on every load.
            adsListener.onAdStartLoad(adBase);
            AdColony.setRewardListener(rewardListener);
            AdColony.requestInterstitial(zoneId, interstitialListener);
        }

        public boolean isReady() {
            return interstitial != null && ready;
        }

        public void showVideo(String page) {
            try {
                if (interstitial != null) {
                    // The page is stored on adBase before showing, so the listener events that
                    // follow carry it.
                    adBase.page = page;
                    interstitial.show();
                } else {
                    DLog.d("AdColonyVideo showVideo video is null");
                }
            } catch (Exception e) {
                adsListener.onAdError(adBase, "showVideo error!", e);
            }
        }
    }

}
