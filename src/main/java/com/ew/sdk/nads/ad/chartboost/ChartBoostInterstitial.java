/*
 * Adapts Chartboost's static interstitial API, shared through one eagerly created static instance.
 * loadAd resolves the placement from adId. It reports success at once if Chartboost already holds
 * an interstitial, and otherwise asks Chartboost to cache one without reporting success here. show
 * plays only when ready is set, clearing it first so a repeated show does nothing until the next
 * load.
 */
package com.ew.sdk.nads.ad.chartboost;

import com.chartboost.sdk.Chartboost;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.utils.DLog;

public class ChartBoostInterstitial extends InterstitialAdAdapter {

    public final String logTag = "ChartBoostInterstitial";
    public String placement;

    public static final ChartBoostInterstitial instance = new ChartBoostInterstitial();

    public ChartBoostInterstitial() {
    }

    public static ChartBoostInterstitial getInstance() {
        return instance;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "chartboost";
    }

    @Override
    public void loadAd() {
        // The placement is looked up again on every load and kept for show to use.
        placement = ChartBoostSdk.getPlacement(adData.adId);
        adsListener.onAdStartLoad(adData);
        try {
            if (Chartboost.hasInterstitial(placement)) {
                if (DLog.isDebug())
                    DLog.d(logTag + " loadAd->hasInterstitial" + Chartboost.hasInterstitial(placement));
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            } else {
                // In this branch ready and loading are left unchanged, and no success event is
                // sent.
                Chartboost.cacheInterstitial(placement);
            }

        } catch (Exception e) {
            DLog.e(e);
            ready = false;
            adsListener.onAdError(adData, logTag + " start load error", e);
        }
    }

    @Override
    public void show(String traceId) {
        if (DLog.isDebug())
            DLog.d(logTag + " show , isReady:" + ready);
        try {
            if (ready) {
                // The flags are cleared before the availability check, so a failed check still
                // uses up the ready state.
                ready = false;
                loading = false;
                if (Chartboost.hasInterstitial(placement)) {
                    Chartboost.showInterstitial(placement);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ready = false;
            adsListener.onAdError(adData, logTag + " show error", e);
        }

    }


}
