package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdBanner;

/** Stand-in for AdColony's view ad: a plain ad whose clicks count. */
public class AdColonyNativeAdView extends FrameLayout {

    public boolean paused;
    public boolean destroyed;

    AdColonyNativeAdView(Context context, String zoneId, AdColonyNativeAdViewListener listener) {
        super(context);
        // A local labelled banner replaces AdColony's served ad, and only its clicks reach the
        // listener.
        AdBanner ad = new AdBanner(context, "Ad " + zoneId);
        ad.setOnClickListener(v -> listener.onClicked(this));
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public boolean destroy() {
        destroyed = true;
        removeAllViews();
        return true;
    }
}
