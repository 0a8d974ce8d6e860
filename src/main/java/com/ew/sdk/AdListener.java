/*
 * Defines the ad callbacks that the SDK's single registered listener receives. Each carries the
 * ad's model, and errors also carry a message and an exception. Subclasses override only the
 * events they need.
 */
package com.ew.sdk;

import com.ew.sdk.ads.model.AdBase;

/**
 * The game's listener for ad events; every callback does nothing unless overridden.
 */
public class AdListener {

    public void onAdLoadSucceeded(AdBase adBase) {
    }

    public void onAdNoFound(AdBase adBase) {
    }

    public void onAdShow(AdBase adBase) {
    }

    public void onAdClicked(AdBase adBase) {
    }

    public void onAdClosed(AdBase adBase) {
    }

    public void onRewarded(AdBase adBase) {
    }

    public void onAdError(AdBase adBase, String message, Exception e) {
    }
}
