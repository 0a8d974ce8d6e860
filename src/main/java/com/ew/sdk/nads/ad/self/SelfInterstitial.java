/*
 * Wraps the shared adboost InterstitialAd for the interstitial adapter. Both isReady variants
 * start a load if none has been set up, then use InterstitialAd's static check for the given page,
 * or null for the default. loadAd attaches the listener once, reports the start and asks for a
 * load. show records the page, asks for another load and then shows. The listener forwards events,
 * and loading is cleared only when an ad is shown.
 */
package com.ew.sdk.nads.ad.self;

import com.ew.sdk.adboost.InterstitialAd;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.utils.DLog;

public class SelfInterstitial extends InterstitialAdAdapter {
    public static SelfInterstitial instance;

    public InterstitialAd interstitialAd;

    /**
     * The instance is created on first use and then shared.
     */
    public static SelfInterstitial getInstance() {
        if (instance == null) {
            instance = new SelfInterstitial();
        }
        return instance;
    }

    public SelfInterstitial() {
        adData = new AdsData(getName(), "interstitial");
        adData.adId = getName();
    }

    @Override
    public String getName() {
        return "fineadboost";
    }

    @Override
    public boolean isReady() {
        if (interstitialAd == null) {
            // Checking readiness has a side effect: the first check starts the first load.
            loadAd();
        }
        // Readiness comes from InterstitialAd's static check, not from the adapter's own ready
        // flag.
        return InterstitialAd.hasInterstitial(null);
    }

    @Override
    public boolean isReady(String page) {
        if (interstitialAd == null) {
            loadAd();
        }
        return InterstitialAd.hasInterstitial(page);
    }

    @Override
    public void loadAd() {
        if (interstitialAd == null) {
            // onAdInit and the listener are attached only when the shared InterstitialAd is first
            // obtained.
            adsListener.onAdInit(adData);
            interstitialAd = InterstitialAd.getInstance();
            interstitialAd.setAdListener(createAdListener());
        }
        if (DLog.isDebug()) {
            DLog.d("SelfInterstitial - loadAd()");
        }
        adsListener.onAdStartLoad(adData);
        interstitialAd.loadAd();
    }

    @Override
    public void show(String page) {
        try {
            if (interstitialAd != null) {
                adData.page = page;
                // A load is requested just before each show, and any exception from either call is
                // only logged.
                interstitialAd.loadAd();
                interstitialAd.show(page);
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdShow() {
                loading = false;
                adsListener.onAdShow(adData);
            }

            @Override
            public void onAdClicked() {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdError(String error) {
                adsListener.onAdError(adData, error, null);
            }

            @Override
            public void onAdClosed() {
                adsListener.onAdClosed(adData);
            }
        };
    }

}
