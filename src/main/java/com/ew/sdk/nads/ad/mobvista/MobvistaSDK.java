/*
 * Finds the first configured "mobvista" ad whose id has three "_" parts and initializes Mintegral
 * with the first two parts. It reads AdConfigService.allAdDatas, so the configuration must be
 * loaded first.
 */
package com.ew.sdk.nads.ad.mobvista;

import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.plugin.AppStart;
import com.mintegral.msdk.MIntegralSDK;

import java.util.ArrayList;

/** Starts Mintegral once, with the app id and key of the configured Mintegral ads ("&lt;app id&gt;_&lt;app key&gt;_&lt;unit&gt;"). */
public class MobvistaSDK {

    /**
     * Copied from MIntegralSDK.started right after init; stays false when no ad matched.
     */
    public static boolean ironMobvistaInitialized;

    public static void initAd() {
        for (int i = 0; i < AdConfigService.getInstance().allAdDatas.size(); i++) {
            for (AdsData ad : new ArrayList<>(AdConfigService.getInstance().allAdDatas.valueAt(i))) {
                String[] parts = ad.adId == null ? new String[0] : ad.adId.split("_");
                // For example, "id1_key1_unit1" initializes with "id1" and "key1"; the unit part
                // is not used here. Because of the return, only the first match counts.
                if ("mobvista".equals(ad.name) && parts.length == 3) {
                    MIntegralSDK.init(AppStart.mApp, parts[0], parts[1]);
                    ironMobvistaInitialized = MIntegralSDK.started;
                    return;
                }
            }
        }
    }
}
