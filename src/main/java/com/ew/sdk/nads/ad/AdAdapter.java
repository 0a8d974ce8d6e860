/*
 * Keeps the state of one ad slot. loadAd(AdBase) ignores the call while a load is pending or when
 * the id is missing; otherwise it stores the data, stamps the start time, sets loading, and calls
 * the no-argument loadAd hook that subclasses fill in. Subclass callbacks set the public ready and
 * loading flags. isLoadingTimeOut clears a load that has run too long so it can be retried.
 */
package com.ew.sdk.nads.ad;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.listener.AdsListener;

public abstract class AdAdapter {

    public AdsListener adsListener = new AdsListener();

    public AdBase adData;

    public boolean ready = false;

    public boolean loading = false;

    public String adId = null;

    public String page = null;

    public AdBase getAdData() {
        return adData;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public void setAdData(AdBase adData) {
        this.adData = adData;
    }

    public abstract String getName();

    public abstract boolean isReady();

    public boolean isReady(String page) {
        return isReady();
    }

    public void loadAd(AdBase adData) {

        // A second call while loading is ignored, so the pending request keeps its start time.
        if (loading) return;

        if (adData == null) return;

        if (adData.adId == null || TextUtils.isEmpty(adData.adId)) return;

        this.adData = adData;
        this.adData.adStartLoadTime = System.currentTimeMillis();
        this.adData.adLoadedTime = 0L;
        this.adData.lastLoadFailedTime = 0L;

        loading = true;

        loadAd();
    }

    public void loadAd() {

    }

    public boolean isLoadingTimeOut(String page, int overTime) {
        boolean isTimeOut = false;

        // Times out only for a started load that is not ready; e.g. overTime 8000 with a start
        // 9000 ms ago returns true.
        if (this.loading && !isReady(page)
                && this.adData.adStartLoadTime > 0
                && (System.currentTimeMillis() - this.adData.adStartLoadTime) >= overTime) {

            isTimeOut = true;
        }

        if (isTimeOut) {
            // Recording the failure and clearing loading lets the next loadAd(AdBase) call
            // through.
            this.adData.lastLoadFailedTime = System.currentTimeMillis();
            this.adData.adStartLoadTime = 0L;
            this.adData.adLoadedTime = 0L;
            this.loading = false;
            this.ready = false;
        }

        return isTimeOut;
    }

    public void reset() {
        ready = false;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }
}
