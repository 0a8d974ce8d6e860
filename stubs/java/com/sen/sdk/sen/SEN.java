package com.sen.sdk.sen;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.sen.sdk.listener.ConfigInitializerListener;
import com.sen.sdk.listener.PlayIconAdListener;
import com.sen.sdk.listener.RewardedAdListener;
import com.sen.sdk.model.SENError;

import java.util.HashSet;
import java.util.Set;

import standin.AdBanner;

/**
 * Stand-in for SEN (an ad service that can't run here): started with an app key, it prepares
 * (answering on the main thread) rewarded ads and play icons for placements of letters, digits
 * and underscores, and says "no fill" (509) for others. A rewarded ad plays on the shared ad page;
 * a play icon is a plain view in the given frame.
 */
public class SEN {

    private static Context context;
    private static boolean started;
    public static boolean gdpr;
    private static ConfigInitializerListener initListener;
    private static RewardedAdListener rewardedListener;
    private static PlayIconAdListener playIconListener;
    private static final Set<String> rewarded = new HashSet<>();
    private static final Set<String> icons = new HashSet<>();

    public static void setGDPR(boolean consent) {
        gdpr = consent;
    }

    public static void setConfigInitializerListener(ConfigInitializerListener listener) {
        initListener = listener;
    }

    public static void init(Activity activity, String appKey) {
        context = activity.getApplicationContext();
        started = appKey != null && !appKey.isEmpty();
        standin.AdPage.MAIN.post(() -> {
            if (initListener == null) {
                return;
            }
            if (started) {
                initListener.onInitSuccess(false);
            } else {
                initListener.onInitFailed("no app key");
            }
        });
    }

    private static boolean fills(String placementId) {
        return started && placementId != null && placementId.matches("\\w+");
    }

    public static void setRewardedAdListener(RewardedAdListener listener) {
        rewardedListener = listener;
    }

    public static boolean isRewardedAdAvailable(String placementId) {
        return rewarded.contains(placementId);
    }

    public static void prepareRewardedAd(String placementId) {
        standin.AdPage.load(fills(placementId), () -> {
            rewarded.add(placementId);
            rewardedListener.onRewardedAdAvailabilityChanged(placementId, true, null);
        }, () -> rewardedListener.onRewardedAdAvailabilityChanged(placementId, false, new SENError(SENError.NO_FILL)));
    }

    public static void showRewardedAd(String placementId) {
        if (!rewarded.remove(placementId)) {
            rewardedListener.onRewardedAdShowFailed(placementId, new SENError(SENError.NO_FILL));
            return;
        }
        standin.AdPage.open(context, standin.AdPage.class, new standin.AdPage.Events() {
            @Override
            public void onShown() {
                rewardedListener.onRewardedAdOpened(placementId);
                rewardedListener.onRewardedAdStarted(placementId);
            }

            @Override
            public void onClicked() {
                rewardedListener.onRewardedAdClicked(placementId, "market://details?id=" + placementId);
            }

            @Override
            public void onCompleted() {
                rewardedListener.onRewardedAdEnded(placementId);
                rewardedListener.onRewardedAdRewarded(placementId, "player", "1", "1");
            }

            @Override
            public void onClosed() {
                rewardedListener.onRewardedAdClosed(placementId);
            }

            @Override
            public boolean rewarded() {
                return true;
            }
        });
    }

    public static void setPlayIconOfferListener(PlayIconAdListener listener) {
        playIconListener = listener;
    }

    public static boolean isPlayIconAdAvailable(String placementId) {
        return icons.contains(placementId);
    }

    public static void preparePlayIconAd(String placementId) {
        standin.AdPage.load(fills(placementId), () -> {
            icons.add(placementId);
            playIconListener.onPlayIconAdAvailabilityChanged(placementId, true, null);
        }, () -> playIconListener.onPlayIconAdAvailabilityChanged(placementId, false, new SENError(SENError.NO_FILL)));
    }

    /** Shows the icon in the frame, sized and placed as given (px). */
    public static void showPlayIconAd(Activity activity, String placementId, FrameLayout frame, int align, int backgroundColor,
            int borderColor, int width, int height, int radius, int padding) {
        if (!icons.contains(placementId) || frame == null) {
            playIconListener.onPlayIconAdDisplayFailed(placementId, new SENError(SENError.NO_FILL));
            return;
        }
        AdBanner icon = new AdBanner(activity, "Play");
        icon.setBackgroundColor(backgroundColor);
        icon.setPadding(padding, padding, padding, padding);
        icon.setOnClickListener(v -> playIconListener.onPlayIconAdClicked(placementId, "market://details?id=" + placementId));
        frame.removeAllViews();
        frame.addView(icon, new FrameLayout.LayoutParams(width, height, align));
        playIconListener.onPlayIconAdDisplayed(placementId);
    }

    public static void hidePlayIconAd(String placementId, Activity activity, FrameLayout frame) {
        if (frame != null) {
            frame.removeAllViews();
        }
        playIconListener.onPlayIconAdHided(placementId);
    }
}
