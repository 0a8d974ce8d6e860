package com.ew.sdk.nads;

import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.admob.AdMobInterstitial;
import com.ew.sdk.nads.ad.admob.AdMobSDK;
import com.ew.sdk.nads.ad.admob.AdMobVideo;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.plugin.BaseAgent;

/** Which adapter serves which network's ads of which type. */
public final class AdPlatform {

    /** The SDK's own ads, under the network name "fineadboost". */
    public static final String NAME_ADBOOST = "fineadboost";
    public static final int NAME_ADBOOST_HASH = NAME_ADBOOST.hashCode();

    /** A new adapter for the ad's network and type (its network started), or null for one no adapter serves. */
    public static AdAdapter create(AdsData ad) {
        switch (ad.name + ":" + ad.type) {
            case "admob:interstitial":
                AdMobSDK.initAd(BaseAgent.currentActivity);
                return new AdMobInterstitial();
            case "admob:video":
                AdMobSDK.initAd(BaseAgent.currentActivity);
                return new AdMobVideo();
            default:
                return null;
        }
    }
}
