/*
 * Checks whether a loaded ad is still usable by comparing its age in seconds with the shared
 * AdConfigService.ad_timeout. isAdEffective combines that age test with the adapter's readiness
 * report, and isAdLoadedTimeOut gives only the age test for a raw load timestamp.
 */
package com.ew.sdk.nads.service;

import app.util.LabeledText;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.utils.DLog;

/**
 * @描述 广告查询时失效判断
 */
public class AdTimeOutHelper {

    private AdTimeOutHelper() {
    }

    public static AdTimeOutHelper getInstance() {
        return SingletonHolder.get();
    }

    public static class SingletonHolder {
        public static final AdTimeOutHelper instance = new AdTimeOutHelper();

        public static AdTimeOutHelper get() {
            return instance;
        }
    }

    /**
     * A null adapter or base is invalid. Otherwise the ad fails once its age reaches the timeout,
     * and passes with adapter.isReady. With a 3600 s timeout, an ad loaded 3600 s ago fails and
     * one loaded 3599 s ago defers to isReady.
     */
    public boolean isAdEffective(AdBase base, AdAdapter adapter, String AdType) {
        if (adapter == null || base == null) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdTimeOutHelper_isAdEffective " + AdType + " Ad is invalid because object is null");
            }
            return false;
        }

        long intervals;
        // A load time of 0 is read as "age unknown" and treated as freshly loaded, so only
        // readiness decides.
        if (base.adLoadedTime == 0) {
            intervals = 0;
        } else {
            long time = System.currentTimeMillis();
            intervals = (time - base.adLoadedTime) / 1000;
        }
        int TimeOut = AdConfigService.ad_timeout;

        // Readiness is queried before the timeout test, so the adapter is asked even when the ad
        // is about to be rejected.
        boolean isReady = adapter.isReady(base.adId);

        //mediation广告商，不用考虑时间，直接返回 isReady
        if ("unityads".equals(base.name)) {
            intervals = 0;
        }
        if ("chartboost".equals(base.name)) {
            intervals = 0;
        }
        if ("ironsrc".equals(base.name)) {
            intervals = 0;
        }

        // An adapter named "fineadboost" is exempt from the age limit, and its readiness result is
        // also left out of the debug log.
        if (!"fineadboost".equals(adapter.getName()) && intervals >= TimeOut) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdTimeOutHelper", "isAdEffective", adapter.getName() + "_" + base.adId, AdType, null,
                        " is invalid because ad is timeout! intervals = " + intervals + " and ad_timeout = " + TimeOut
                );
            }
            return false;
        } else {
            if (!"fineadboost".equals(adapter.getName()) && DLog.isDebug()) {
                DLog.d("NGAds_AdTimeOutHelper", "isAdEffective", adapter.getName() + "_" + base.adId, AdType, null,
                        " intervals = " + intervals + " and ad_timeout = " + TimeOut + " isReady: " + isReady
                );
            }
            return isReady;
        }
    }

    /**
     * Returns true only when the age in whole seconds is strictly greater than the timeout. A
     * non-positive timestamp counts as not timed out. With a 60 s timeout, an age of 60 s gives
     * false and 61 s gives true.
     */
    public boolean isAdLoadedTimeOut(String adTag, long adLoadedTime) {

        int TimeOut = AdConfigService.ad_timeout;
        if (adLoadedTime <= 0) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdTimeOutHelper_[isAdLoadedTimeOut]: " + adTag + "_adLoadedTime<= 0_return: false");
            }
            return false;
        }
        long intervals = (System.currentTimeMillis() - adLoadedTime) / 1000;

        if (DLog.isDebug()) {
            LabeledText.appendFlagAndLog(new StringBuilder("NGAds_AdTimeOutHelper_[isAdLoadedTimeOut]: " + adTag + "_adTimeOutConfig: " + TimeOut + "_intervals: " + intervals + "_return:"), intervals > TimeOut);
        }
        return intervals > TimeOut;
    }
}
