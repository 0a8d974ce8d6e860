/*
 * Unlike AdColony's listener, this stub has no onExpiring callback.
 */
package com.adcolony.sdk;

/** Stand-in for AdColony's full-screen ad listener. */
public abstract class AdColonyInterstitialListener {

    public abstract void onRequestFilled(AdColonyInterstitial ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onOpened(AdColonyInterstitial ad) {
    }

    public void onClosed(AdColonyInterstitial ad) {
    }

    public void onClicked(AdColonyInterstitial ad) {
    }
}
