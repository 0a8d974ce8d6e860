package com.applovin.sdk;

/** Stand-in for AppLovin's AppLovinAdLoadListener (an ad service that can't run here). */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
