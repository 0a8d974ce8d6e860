package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Chartboost (an ad service that can't run here): started with an app id and
 * signature, it caches (answering on the main thread) interstitials and rewarded videos for
 * locations of letters, digits and underscores, and shows them on the shared ad page.
 */
public class Chartboost {

    private static ChartboostDelegate delegate = new ChartboostDelegate() {
    };
    private static Context context;
    private static boolean started;
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> videos = new HashSet<>();
    public static boolean activityCallbacks = true;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        context = activity.getApplicationContext();
        started = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
        if (started) {
            standin.AdPage.MAIN.post(() -> delegate.didInitialize());
        }
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setActivityCallbacks(boolean enabled) {
        activityCallbacks = enabled;
    }

    /**
     * These lifecycle hooks have empty bodies in this stub, unlike Chartboost, which follows the
     * host activity through them.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** Ads show on their own page, so the host's back press is never Chartboost's. */
    public static boolean onBackPressed() {
        return false;
    }

    private static boolean fills(String location) {
        return started && location != null && location.matches("\\w+");
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return videos.contains(location);
    }

    public static void cacheInterstitial(String location) {
        standin.AdPage.load(fills(location), () -> {
            interstitials.add(location);
            delegate.didCacheInterstitial(location);
        }, () -> delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND));
    }

    public static void cacheRewardedVideo(String location) {
        standin.AdPage.load(fills(location), () -> {
            videos.add(location);
            delegate.didCacheRewardedVideo(location);
        }, () -> delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND));
    }

    public static void showInterstitial(String location) {
        if (!interstitials.remove(location) || !delegate.shouldDisplayInterstitial(location)) {
            return;
        }
        show(new standin.AdPage.Events() {
            @Override
            public void onShown() {
                delegate.didDisplayInterstitial(location);
            }

            @Override
            public void onClicked() {
                delegate.didClickInterstitial(location);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onClosed() {
                delegate.didCloseInterstitial(location);
                delegate.didDismissInterstitial(location);
            }

            @Override
            public boolean rewarded() {
                return false;
            }
        });
    }

    public static void showRewardedVideo(String location) {
        if (!videos.remove(location) || !delegate.shouldDisplayRewardedVideo(location)) {
            return;
        }
        show(new standin.AdPage.Events() {
            @Override
            public void onShown() {
                delegate.didDisplayRewardedVideo(location);
            }

            @Override
            public void onClicked() {
                delegate.didClickRewardedVideo(location);
            }

            @Override
            public void onCompleted() {
                delegate.didCompleteRewardedVideo(location, 1);
            }

            @Override
            public void onClosed() {
                delegate.didCloseRewardedVideo(location);
                delegate.didDismissRewardedVideo(location);
            }

            @Override
            public boolean rewarded() {
                return true;
            }
        });
    }

    private static void show(standin.AdPage.Events events) {
        standin.AdPage.open(context, standin.AdPage.class, events);
    }
}
