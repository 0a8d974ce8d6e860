package com.applovin.sdk;

/** Stand-in for AppLovin's AppLovinAdClickListener (an ad service that can't run here). */
public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
