package com.sen.sdk.listener;

import com.sen.sdk.model.SENError;

/** Stand-in for SEN's rewarded ad listener. */
public interface RewardedAdListener {
    void onRewardedAdAvailabilityChanged(String placementId, boolean hasAd, SENError error);

    void onRewardedAdOpened(String placementId);

    void onRewardedAdClosed(String placementId);

    void onRewardedAdStarted(String placementId);

    void onRewardedAdEnded(String placementId);

    void onRewardedAdRewarded(String placementId, String userId, String juice, String quantity);

    void onRewardedAdShowFailed(String placementId, SENError error);

    void onRewardedAdClicked(String placementId, String url);
}
