package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook Audience Network's native ads: once loaded they have a title, a body and a
 * call to action; the views registered for them count an impression and their clicks.
 */
public abstract class NativeAdBase implements Ad {

    public enum MediaCacheFlag {
        NONE, ALL
    }

    /** Stand-in for a native ad's image. */
    public static class Image {
        public final String url;

        Image(String url) {
            this.url = url;
        }
    }

    final Context context;
    final String placementId;
    NativeAdListener listener;
    private boolean loaded;
    private final List<View> registered = new ArrayList<>();

    NativeAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadAd(MediaCacheFlag.ALL);
    }

    public void loadAd(MediaCacheFlag flag) {
        // The cache flag is ignored, and media is reported downloaded right after every fill.
        standin.AdPage.load(StandIn.wellFormed(placementId), () -> {
            loaded = true;
            listener.onAdLoaded(this);
            listener.onMediaDownloaded(this);
        }, () -> listener.onError(this, StandIn.NO_FILL));
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdvertiserName() {
        return loaded ? "Advertiser " + placementId : null;
    }

    public String getAdBodyText() {
        return loaded ? "An ad of placement " + placementId : null;
    }

    public String getAdSocialContext() {
        return getAdBodyText();
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image("icon://" + placementId) : null;
    }

    void register(View adView, List<View> clickable) {
        unregisterView();
        for (View view : clickable) {
            view.setOnClickListener(v -> listener.onAdClicked(this));
            registered.add(view);
        }
        // Logged at registration, while Audience Network logs an impression once the ad is seen on
        // screen.
        listener.onLoggingImpression(this);
    }

    public void unregisterView() {
        for (View view : registered) {
            view.setOnClickListener(null);
        }
        registered.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        loaded = false;
    }
}
