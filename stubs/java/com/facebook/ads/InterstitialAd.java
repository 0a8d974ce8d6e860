package com.facebook.ads;

import android.content.Context;

/** Stand-in for Facebook Audience Network's interstitial: it shows on the shared ad page. */
public class InterstitialAd extends FullScreenAd {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    AdListener listener() {
        return listener;
    }

    /** Loads the ad a bid won: its payload names the placement. */
    public void loadAdFromBid(String payload) {
        // The payload is ignored and the ad loads by its placement id, unlike Audience Network,
        // which loads the ad the bid won.
        loadAd();
    }

    @Override
    standin.AdPage.Events events() {
        return new standin.AdPage.Events() {
            @Override
            public void onShown() {
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
            }

            @Override
            public void onClicked() {
                listener.onAdClicked(InterstitialAd.this);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onClosed() {
                listener.onInterstitialDismissed(InterstitialAd.this);
            }

            @Override
            public boolean rewarded() {
                return false;
            }
        };
    }
}
