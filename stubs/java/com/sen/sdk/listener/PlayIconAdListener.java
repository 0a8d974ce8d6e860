package com.sen.sdk.listener;

import com.sen.sdk.model.SENError;

/** Stand-in for SEN's play icon listener. */
public interface PlayIconAdListener {
    void onPlayIconAdAvailabilityChanged(String placementId, boolean hasAd, SENError error);

    void onPlayIconAdDisplayed(String placementId);

    void onPlayIconAdHided(String placementId);

    void onPlayIconAdDisplayFailed(String placementId, SENError error);

    void onPlayIconAdClicked(String placementId, String url);
}
