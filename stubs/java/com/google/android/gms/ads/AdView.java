package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdBanner;

/**
 * Stand-in for Google Mobile Ads' banner view: once loaded it shows a plain ad; a click on it
 * opens the ad (onAdOpened) and leaves the app (onAdLeftApplication).
 */
public class AdView extends FrameLayout {

    private AdListener listener;
    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;
    public boolean paused;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void loadAd(AdRequest request) {
        // The request's settings are ignored here, while Google Mobile Ads applies them to the ad
        // it fetches.
        StandIn.load(adUnitId, () -> {
            removeAllViews();
            AdBanner ad = new AdBanner(getContext(), "Ad " + adSize.width + "x" + adSize.height);
            ad.setOnClickListener(v -> {
                listener.onAdOpened();
                listener.onAdLeftApplication();
            });
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoaded();
        }, () -> listener.onAdFailedToLoad(StandIn.ERROR_INVALID_REQUEST));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
