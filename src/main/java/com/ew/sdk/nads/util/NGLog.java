/*
 * Writes one debug line describing an ad's identity, priority, score and impression counters.
 */
package com.ew.sdk.nads.util;

import app.util.LabeledText;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.utils.DLog;

public class NGLog {

    /**
     * The ad is cast to AdsData for the full line. If that cast or any field read throws, the
     * exception is caught and a shorter line built from the base name, type and adId is logged
     * instead.
     */
    public static void d(String TAG, AdBase ad) {
        try {
            AdsData adsData = (AdsData) ad;
            if (DLog.isDebug()) {
                DLog.d(TAG + adsData.name + "_" + adsData.type + "_" + adsData.adId + " -priority: " + adsData.current_priority + " -score: " + adsData.score + "_max_impressions: " + adsData.current_impressions.max_impressions + "_had_impressions: " + adsData.current_impressions.had_impressions);
            }
        } catch (Exception e) {
            if (DLog.isDebug()) {
                LabeledText.appendTextAndLog(LabeledText.builderStartingWith(TAG).append(ad.name).append("_").append(ad.type).append("_"), ad.adId);
            }
        }
    }
}
