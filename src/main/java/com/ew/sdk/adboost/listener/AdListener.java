/*
 * An abstract base with empty callbacks for one own ad's load, click, error, show and close
 * events. Error details arrive as a string.
 */
package com.ew.sdk.adboost.listener;

/** Told of an own ad's events; every callback does nothing unless overridden. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdError(String error) {
    }

    public void onAdShow() {
    }

    public void onAdClosed() {
    }
}
