/*
 * Wraps an Audience Network interstitial in the shared interstitial adapter. loadAd applies
 * test-device and child-directed settings, initializes the SDK if needed, and creates a new ad on
 * each call. Every ad gets the same listener, built on the first load. Listener callbacks update
 * the inherited ready and loading flags and forward events, tagged with adData, to adsListener.
 * isReady combines the SDK's own state with the ready flag, show clears that flag before
 * displaying, and onDestroy releases the current ad.
 */
package com.ew.sdk.nads.ad.facebook;

import android.text.TextUtils;

import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Description：Facebook AD 插屏广告
 */
public class FacebookInterstitial extends InterstitialAdAdapter {

    /**
     * Replaced on every loadAd; the listener's onAdLoaded checks this current instance.
     */
    public InterstitialAd interstitialAd;
    /**
     * Created on the first load and reused for each later interstitial instance.
     */
    public InterstitialAdListener interstitialListener;

    @Override
    public String getName() {
        return "facebook";
    }

    @Override
    public boolean isReady() {
        // Returns true only when an ad exists, reports loaded, is not invalidated and the ready
        // flag is set; each other case logs its message and returns false.
        String msg = null;
        if (interstitialAd == null) {
            msg = "facebook interstitial is null！ ready-> false!";
        } else if (!interstitialAd.isAdLoaded()) {
            msg = "facebook interstitial isAdLoaded is false ready-> false!!";
        } else if (!interstitialAd.isAdInvalidated()) {
            // The SDK checks pass, so the answer rests on the flag that onAdLoaded sets and show
            // or onError clears.
            return ready;
        } else {
            msg = "facebook interstitial isAdInvalidated() is false ready-> false!!!";
        }
        DLog.d(msg);
        return false;
    }

    @Override
    public void loadAd() {
        try {
            // Settings are applied before initialization and before the request so that they cover
            // this load.
            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }
            if (Constant.childDirected) {
                AdSettings.setIsChildDirected(true);
            }
            // Initialization runs once per process; later loads skip it.
            if (!AudienceNetworkAds.isInitialized(AppStart.mApp)) {
                AudienceNetworkAds.initialize(AppStart.mApp);
            }

            if (interstitialListener == null) {
                interstitialListener = createListener();
            }

            // onAdInit is sent before the ad object exists, and onAdStartLoad before the request
            // is issued.
            adsListener.onAdInit(adData);
            interstitialAd = new InterstitialAd(AppStart.mApp, adData.adId);
            interstitialAd.setAdListener(interstitialListener);
            adsListener.onAdStartLoad(adData);
            interstitialAd.loadAd();
        } catch (Exception e) {
            // Exceptions are only logged; adsListener gets no error and loading is not reset here.
            DLog.e("loadAd error", e);
        }
    }

    @Override
    public void show(String page) {
        try {
            // Cleared first, so isReady returns false afterwards even if show throws.
            ready = false;
            if (interstitialAd != null) {
                interstitialAd.show();
                adData.page = page;
            }
        } catch (Exception e) {
            DLog.e("show error", e);
        }
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    private InterstitialAdListener createListener() {
        return new InterstitialAdListener() {

            @Override
            public void onLoggingImpression(Ad ad) {
                // The show is reported on impression logging, not on onInterstitialDisplayed.
                adsListener.onAdShow(adData);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // eg:callback when entering the page
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Load and show errors both clear the flags and forward code and message joined by
                // a space, e.g. code 1001 with message "No fill" gives "1001 No fill".
                ready = false;
                loading = false;
                adsListener.onAdError(adData, adError.getErrorCode() + " " + adError.getErrorMessage(), null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading = false;
                // Success counts only if the current ad reports loaded; otherwise ready stays
                // false and no success event is sent.
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    ready = false;
                } else {
                    ready = true;
                    adsListener.onAdLoadSucceeded(adData);
                }
            }
        };
    }
}
