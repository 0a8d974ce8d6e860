package com.facebook.ads;

import android.content.Context;

/** Part of the Facebook stand-in: an interstitial or rewarded video on the shared ad page. */
abstract class FullScreenAd implements Ad {

    final Context context;
    final String placementId;
    boolean loaded;
    boolean shown;

    FullScreenAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    abstract AdListener listener();

    public void loadAd() {
        // Fills only for a well-formed placement id, while Audience Network's server decides the
        // fill.
        standin.AdPage.load(StandIn.wellFormed(placementId), () -> {
            loaded = true;
            shown = false;
            listener().onAdLoaded(this);
        }, () -> listener().onError(this, StandIn.NO_FILL));
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** An ad is used up once shown. */
    public boolean isAdInvalidated() {
        return shown;
    }

    abstract standin.AdPage.Events events();

    public boolean show() {
        if (!loaded || shown) {
            return false;
        }
        shown = true;
        loaded = false;
        standin.AdPage.open(context, standin.AdPage.class, events());
        return true;
    }

    @Override
    public void destroy() {
        loaded = false;
    }
}
