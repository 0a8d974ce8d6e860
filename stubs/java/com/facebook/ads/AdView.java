package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import standin.AdBanner;

/** Stand-in for Facebook Audience Network's banner view: a plain ad once loaded; clicks count. */
public class AdView extends RelativeLayout implements Ad {

    private final String placementId;
    private final AdSize size;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Fills only for well-formed ids, and logs the impression at load, not when Audience
        // Network sees the banner on screen.
        standin.AdPage.load(StandIn.wellFormed(placementId), () -> {
            removeAllViews();
            AdBanner ad = new AdBanner(getContext(), "Ad " + size.height);
            ad.setOnClickListener(v -> listener.onAdClicked(this));
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoaded(this);
            listener.onLoggingImpression(this);
        }, () -> listener.onError(this, StandIn.NO_FILL));
    }

    @Override
    public void destroy() {
        removeAllViews();
    }
}
