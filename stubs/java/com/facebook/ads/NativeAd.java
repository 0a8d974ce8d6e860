package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/** Stand-in for Facebook Audience Network's native ad with media. */
public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView, List<View> clickable) {
        if (mediaView != null) {
            mediaView.show(placementId);
        }
        // The icon view stays empty here, while Audience Network fills it.
        register(adView, clickable);
    }
}
