/*
 * Keeps a per-day impression count for each ad in AppStart.cache, keyed by type, name, id and the
 * current date. save writes the in-memory count, and setHadImpressions reads it back.
 */
package com.ew.sdk.nads.util;

import app.util.LabeledText;

import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdImpressionsUtil {

    /**
     * The date is formatted as yyyyMMdd, so keys change at each local calendar day and counts
     * start again from zero.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public static String buildImpressionKey(AdsData ad) {
        return ad.type + "_" + ad.name + "_" + ad.adId + "_" + dateFormat.format(new Date());
    }

    /**
     * Writes had_impressions under today's key; it does nothing while the cache is null.
     */
    public static void save(AdsData ad) {
        if (AppStart.cache != null) {
            String key = buildImpressionKey(ad);
            AppStart.cache.putInt(key, ad.current_impressions.had_impressions);
            if (DLog.isDebug()) {
                DLog.d(LabeledText.builderOf("NGAds_AdImpressionsUtil_save_", key, "___").append(ad.current_impressions.had_impressions).toString());
            }
        }
    }

    /**
     * Loads today's stored count into the ad, or 0 if nothing has been saved today; it does
     * nothing while the cache is null.
     */
    public static void setHadImpressions(AdsData ad) {
        if (AppStart.cache != null) {
            String key = buildImpressionKey(ad);
            ad.current_impressions.had_impressions = AppStart.cache.getInt(key, 0);
            if (DLog.isDebug()) {
                DLog.d(LabeledText.builderOf("NGAds_AdImpressionsUtil_setHadImpressions_", key, "____").append(ad.current_impressions.had_impressions).toString());
            }
        }
    }
}
