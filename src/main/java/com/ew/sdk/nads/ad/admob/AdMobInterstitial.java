/*
 * Wraps an AdMob InterstitialAd. Each loadAd builds a new InterstitialAd with its own listener and
 * requests an ad for adData.adId. The listener updates the inherited ready and loading flags and
 * forwards load success, error code, open (as show), leaving the app (as click) and close to
 * adsListener. show stores the page on adData, displays the ad and clears ready, so one load
 * allows one show.
 */
package com.ew.sdk.nads.ad.admob;

import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitial extends InterstitialAdAdapter {

    public InterstitialAd interstitialAd;

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        try {
            // onAdInit is reported on every load because each load creates a new InterstitialAd.
            adsListener.onAdInit(adData);
            interstitialAd = new InterstitialAd(AppStart.mApp);
            interstitialAd.setAdListener(createAdListener());

        } catch (Exception e) {
            DLog.e("initAd error", e);
        }

        try {
            interstitialAd.setAdUnitId(adData.adId);
            AdRequest request = AdRequestHelper.getAdRequest();
            interstitialAd.loadAd(request);
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }

    @Override
    public void show(String page) {
        try {
            // Without any earlier load there is no ad object, and show does nothing.
            if (interstitialAd != null) {
                adData.page = page;
                interstitialAd.show();
                // Ready is cleared as soon as show returns, not on onAdClosed, so isReady is
                // already false while the ad is on screen.
                ready = false;
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "admob show interstitial error!", e);
        }
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Leaving the application from the ad is what counts as a click here.
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                ready = false;
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                ready = false;
                loading = false;
                // The error code becomes the message string with no exception, and clearing
                // loading ends the load attempt.
                adsListener.onAdError(adData, String.valueOf(i), null);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                adsListener.onAdShow(adData);
            }
        };
    }
}
