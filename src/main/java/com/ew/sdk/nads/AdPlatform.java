/*
 * Maps an ad's network name and type to the adapter that serves it. create first starts the
 * network's own SDK where that network needs one, then switches on "name:type". Most pairs get a
 * new adapter on each call, while Chartboost and the own ads return shared instances. Chartboost
 * starts at most once, on the activity in front, and from then on follows every activity's
 * lifecycle through callbacks on the application. AdManager calls create only when no adapter
 * exists for the ad's key.
 */
package com.ew.sdk.nads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.appnext.ANBanner;
import com.ew.sdk.nads.ad.appnext.ANInterstitial;
import com.ew.sdk.nads.ad.appnext.AppNextSDK;
import com.ew.sdk.nads.ad.appnext.AppnextInterstitial;
import com.ew.sdk.nads.ad.appnext.AppnextNative;
import com.ew.sdk.nads.ad.appnext.AppnextVideo;
import com.ew.sdk.nads.ad.chartboost.ChartBoostInterstitial;
import com.ew.sdk.nads.ad.chartboost.ChartBoostSdk;
import com.ew.sdk.nads.ad.chartboost.ChartBoostVideo;
import com.ew.sdk.nads.ad.mobvista.MobvistaInterstitial;
import com.ew.sdk.nads.ad.mobvista.MobvistaVideo;
import com.ew.sdk.nads.ad.self.SelfBanner;
import com.ew.sdk.nads.ad.self.SelfInterstitial;
import com.ew.sdk.nads.ad.self.SelfNative;
import com.ew.sdk.nads.ad.sen.SenPlayIcon;
import com.ew.sdk.nads.ad.sen.SenSDK;
import com.ew.sdk.nads.ad.sen.SenVideo;
import com.ew.sdk.nads.ad.tapjoy.TapjoyInterstitial;
import com.ew.sdk.nads.ad.tapjoy.TapjoyOfferWall;
import com.ew.sdk.nads.ad.tapjoy.TapjoyVideo;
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
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;

/** Which adapter serves which network's ads of which type. */
public final class AdPlatform {

    /** The SDK's own ads, under the network name "fineadboost". */
    public static final String NAME_ADBOOST = "fineadboost";
    /**
     * The hash of the own network's name, matching keys that AdManager computes with
     * ad.name.hashCode().
     */
    public static final int NAME_ADBOOST_HASH = NAME_ADBOOST.hashCode();

    /**
     * Set once Chartboost has started, so later calls neither start it again nor add a second set
     * of lifecycle callbacks.
     */
    private static boolean chartboostStarted;

    /** Starts Chartboost on the activity in front, and hands it each activity's lifecycle. */
    private static void startChartboost() {
        // With no activity in front, nothing starts and the flag stays false, so the next
        // Chartboost ad tries again.
        if (chartboostStarted || BaseAgent.currentActivity == null) {
            return;
        }
        chartboostStarted = true;
        ChartBoostSdk.onCreate(BaseAgent.currentActivity);
        // From here on, every activity's start, resume, pause, stop and destroy reach Chartboost;
        // create and save-state are not passed on.
        AppStart.mApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ChartBoostSdk.onStart(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ChartBoostSdk.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ChartBoostSdk.onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ChartBoostSdk.onStop(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ChartBoostSdk.onDestroy(activity);
            }
        });
    }

    /** A new adapter for the ad's network and type (its network started), or null for one no adapter serves. */
    public static AdAdapter create(AdsData ad) {
        // A network's SDK is started before its adapter is made. This runs on every create, even
        // when the type ends in null below.
        if ("admob".equals(ad.name)) {
            AdMobSDK.initAd(BaseAgent.currentActivity);
        } else if ("applovin".equals(ad.name)) {
            ApplovinSDK.initAd();
        } else if ("appnext".equals(ad.name) || "annative".equals(ad.name)) {
            AppNextSDK.init();
        } else if ("sen".equals(ad.name)) {
            SenSDK.initAd();
        } else if ("chartboost".equals(ad.name)) {
            startChartboost();
        }
        // The key joins name and type with a colon; name "admob" with type "video" matches
        // "admob:video". NAME_ADBOOST + ":banner" is a constant expression, so it can serve as a
        // case label.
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
            case "appnext:interstitial":
                return new AppnextInterstitial();
            case "appnext:native":
                return new AppnextNative();
            case "appnext:video":
                return new AppnextVideo();
            case "annative:banner":
                return new ANBanner();
            case "annative:interstitial":
                return new ANInterstitial();
            case "chartboost:interstitial":
                // Each Chartboost type returns its one shared object, however often create runs.
                return ChartBoostInterstitial.getInstance();
            case "chartboost:video":
                return ChartBoostVideo.INSTANCE;
            case "tapjoy:interstitial":
                return new TapjoyInterstitial();
            case "tapjoy:video":
                return new TapjoyVideo();
            case "tapjoy:offerwall":
                return new TapjoyOfferWall();
            case "mobvista:interstitial":
                return new MobvistaInterstitial();
            case "mobvista:video":
                return new MobvistaVideo();
            case "sen:video":
                return new SenVideo();
            case "sen:playicon":
                return new SenPlayIcon();
            // The own ads also return shared instances, in line with the single key AdManager
            // gives this network for every id.
            case NAME_ADBOOST + ":banner":
                return SelfBanner.getInstance();
            case NAME_ADBOOST + ":interstitial":
                return SelfInterstitial.getInstance();
            case NAME_ADBOOST + ":native":
                return SelfNative.getInstance();
            default:
                // Any other pair, such as "applovin:banner", has no adapter, and AdManager then
                // stores none for it.
                return null;
        }
    }
}
