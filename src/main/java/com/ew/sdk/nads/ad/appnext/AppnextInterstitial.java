/*
 * Wraps Appnext's own Interstitial ad, which draws its own screen, and forwards its callbacks to
 * adsListener. Each loadAd destroys any earlier Interstitial, builds a new one and registers one
 * listener for its load, open, click, close and error callbacks. show only asks the current
 * Interstitial to display. Closing destroys it, so another loadAd is needed before the next show.
 */
package com.ew.sdk.nads.ad.appnext;

import com.appnext.ads.interstitial.Interstitial;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;

/**
 * Appnext 插屏广告
 */
public class AppnextInterstitial extends InterstitialAdAdapter {
    /**
     * Replaced on each loadAd. It is destroyed on close, but the reference is kept until the next
     * load.
     */
    public Interstitial interstitial;

    @Override
    public String getName() {
        return "appnext";
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        try {
            //加载广告
            adsListener.onAdInit(adData);

            // A new Interstitial is created on every load; an earlier one is destroyed first.
            if (interstitial != null) {
                interstitial.destroy();
            }
            interstitial = new Interstitial(AppStart.mApp, adData.adId);
            AppnextListener listener = createAdListener();

            // The same listener object receives all five kinds of callback.
            interstitial.setOnAdLoadedCallback(listener);
            interstitial.setOnAdOpenedCallback(listener);
            interstitial.setOnAdClickedCallback(listener);
            interstitial.setOnAdClosedCallback(listener);
            interstitial.setOnAdErrorCallback(listener);

            interstitial.loadAd();
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            DLog.e("initAd error", e);
        }
    }

    public AppnextListener createAdListener() {
        return new AppnextListener() {
            // Both adLoaded variants mark the ad ready and report success in the same way.
            public void adLoaded() {
                ready = true;
                loading = false;

                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void adLoaded(String s) {
                ready = true;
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
            public void adError(String s) {
                ready = false;
                loading = false;
                adsListener.onAdError(adData, s, null);
            }

            @Override
            public void videoEnded() {
                // The end of a video ad is forwarded as onAdViewEnd.
                adsListener.onAdViewEnd(adData);
            }

            @Override
            public void onAdClosed() {
                // Closing clears ready and destroys the Interstitial before reporting onAdClosed.
                ready = false;

                try {
                    if (interstitial != null) {
                        interstitial.destroy();
                    }
                } catch (Exception e) {
                    DLog.e("destroy error", e);
                }

                adsListener.onAdClosed(adData);
            }
        };
    }

    @Override
    public void show(String page) {
        try {
            // show does nothing before the first load and does not check ready. It sets the page
            // only when an Interstitial exists.
            if (interstitial != null) {
                adData.page = page;
                interstitial.showAd();
            }
        } catch (Exception e) {
            DLog.e("show error", e);
        }
    }
}
