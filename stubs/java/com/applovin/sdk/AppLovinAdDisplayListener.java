package com.applovin.sdk;

/** Stand-in for AppLovin's AppLovinAdDisplayListener (an ad service that can't run here). */
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
