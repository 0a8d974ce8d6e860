/*
 * Gathers the AdColony app id and zone ids from every configured AdColony ad and configures
 * AdColony with them in one call, storing the result in Constant.adColonyInited. It reads
 * AdConfigService.allAdDatas, so the configuration must be read first.
 */
package com.ew.sdk.nads.ad.adcolony;

import com.adcolony.sdk.AdColony;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.plugin.AppStart;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Starts AdColony once, with the app id and zones of the configured AdColony ads (ad ids
 * "&lt;app id&gt;_&lt;zone&gt;"); Constant.adColonyInited tells that it started.
 */
public class AdColonySDK {

    public static void initAd() {
        String appId = null;
        Set<String> zones = new LinkedHashSet<>();
        // Walks each type's list through a copy, so a change to a list during the loop cannot
        // disturb it.
        for (int i = 0; i < AdConfigService.getInstance().allAdDatas.size(); i++) {
            for (AdsData ad : new ArrayList<>(AdConfigService.getInstance().allAdDatas.valueAt(i))) {
                // An id like "app1_z1" gives app id "app1" and zone "z1". A null id, or one with
                // more or fewer "_" parts, is passed over.
                String[] parts = ad.adId == null ? new String[0] : ad.adId.split("_");
                if ("adcolony".equals(ad.name) && parts.length == 2) {
                    // When several ads match, the last one's app id wins; the set keeps each zone
                    // once, in first-seen order.
                    appId = parts[0];
                    zones.add(parts[1]);
                }
            }
        }
        // Without any AdColony ad, AdColony is not configured and the flag keeps its old value.
        if (appId != null) {
            Constant.adColonyInited = AdColony.configure(AppStart.mApp, appId, zones.toArray(new String[0]));
        }
    }
}
