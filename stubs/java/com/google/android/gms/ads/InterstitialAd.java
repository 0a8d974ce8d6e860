package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' interstitial: loads, then shows once on the stand-in ad page. */
public class InterstitialAd {

    private final Context context;
    private AdListener listener;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // The request is ignored here, while Google Mobile Ads fetches with its settings.
        StandIn.load(adUnitId, () -> {
            loaded = true;
            listener.onAdLoaded();
        }, () -> listener.onAdFailedToLoad(StandIn.ERROR_INVALID_REQUEST));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        StandIn.show(context, new standin.AdPage.Events() {
            @Override
            public void onShown() {
                listener.onAdOpened();
            }

            @Override
            public void onClicked() {
                listener.onAdLeftApplication();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onClosed() {
                listener.onAdClosed();
            }

            @Override
            public boolean rewarded() {
                return false;
            }
        });
    }
}
