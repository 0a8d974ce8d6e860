package com.ew.sdk.nads;

import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.adcolony.AdColonyBanner;
import com.ew.sdk.nads.ad.adcolony.AdColonyInterstitial;
import com.ew.sdk.nads.ad.adcolony.AdColonyNative;
import com.ew.sdk.nads.ad.adcolony.AdColonyVideo;
import com.ew.sdk.nads.ad.admob.AdMobBanner;
import com.ew.sdk.nads.ad.admob.AdMobInterstitial;
import com.ew.sdk.nads.ad.admob.AdMobNative;
import com.ew.sdk.nads.ad.admob.AdMobSDK;
import com.ew.sdk.nads.ad.admob.AdMobVideo;
import com.ew.sdk.nads.ad.applovin.AppLovinInterstitial;
import com.ew.sdk.nads.ad.applovin.AppLovinVideo;
import com.ew.sdk.nads.ad.applovin.ApplovinSDK;
import com.ew.sdk.nads.ad.facebook.FBBanner;
import com.ew.sdk.nads.ad.facebook.FBInterstitial;
import com.ew.sdk.nads.ad.facebook.FacebookBanner;
import com.ew.sdk.nads.ad.facebook.FacebookInterstitial;
import com.ew.sdk.nads.ad.facebook.FacebookNative;
import com.ew.sdk.nads.ad.facebook.FacebookVideo;
import com.ew.sdk.nads.ad.fbidding.FbiddingInterstitial;
import com.ew.sdk.nads.ad.vungle.VungleNative;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.plugin.BaseAgent;

/** Which adapter serves which network's ads of which type. */
public final class AdPlatform {

    /** The SDK's own ads, under the network name "fineadboost". */
    public static final String NAME_ADBOOST = "fineadboost";
    public static final int NAME_ADBOOST_HASH = NAME_ADBOOST.hashCode();

    /** A new adapter for the ad's network and type (its network started), or null for one no adapter serves. */
    public static AdAdapter create(AdsData ad) {
        if ("admob".equals(ad.name)) {
            AdMobSDK.initAd(BaseAgent.currentActivity);
        } else if ("applovin".equals(ad.name)) {
            ApplovinSDK.initAd();
        }
        switch (ad.name + ":" + ad.type) {
            case "admob:banner":
                return new AdMobBanner();
            case "admob:interstitial":
                return new AdMobInterstitial();
            case "admob:native":
                return new AdMobNative();
            case "admob:video":
                return new AdMobVideo();
            case "facebook:banner":
                return new FacebookBanner();
            case "facebook:interstitial":
                return new FacebookInterstitial();
            case "facebook:native":
                return new FacebookNative();
            case "facebook:video":
                return new FacebookVideo();
            case "fbnative:banner":
                return new FBBanner();
            case "fbnative:interstitial":
                return new FBInterstitial();
            case "fbidding:interstitial":
                return new FbiddingInterstitial();
            case "applovin:interstitial":
                return new AppLovinInterstitial();
            case "applovin:video":
                return new AppLovinVideo();
            case "adcolony:banner":
                return new AdColonyBanner();
            case "adcolony:interstitial":
                return new AdColonyInterstitial();
            case "adcolony:native":
                return new AdColonyNative();
            case "adcolony:video":
                return new AdColonyVideo();
            case "vungle:native":
                return new VungleNative();
            default:
                return null;
        }
    }
}
