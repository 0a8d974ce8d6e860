package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

/** Stand-in for Appnext's interstitial: it loads (on the main thread) and shows on the shared ad page. */
public class Interstitial {

    protected final String placementId;
    protected OnAdLoaded onLoaded;
    protected OnAdOpened onOpened;
    protected OnAdClicked onClicked;
    protected OnAdClosed onClosed;
    protected OnAdError onError;
    private boolean loaded;

    /**
     * The given context is ignored in this stub; ads show from the context kept by Appnext.init
     * instead.
     */
    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onLoaded = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        onOpened = callback;
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
        onClicked = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onClosed = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onError = callback;
    }

    public void loadAd() {
        standin.AdPage.load(Appnext.fills(placementId), () -> {
            loaded = true;
            onLoaded.adLoaded(placementId);
        }, () -> onError.adError("No Ads"));
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    protected void played() {
    }

    protected boolean rewarded() {
        return false;
    }

    public void showAd() {
        if (!loaded) {
            onError.adError("Ad not ready");
            return;
        }
        loaded = false;
        standin.AdPage.open(Appnext.context, standin.AdPage.class, new standin.AdPage.Events() {
            @Override
            public void onShown() {
                onOpened.adOpened();
            }

            @Override
            public void onClicked() {
                onClicked.adClicked();
            }

            @Override
            public void onCompleted() {
                played();
            }

            @Override
            public void onClosed() {
                onClosed.onAdClosed();
            }

            @Override
            public boolean rewarded() {
                return Interstitial.this.rewarded();
            }
        });
    }

    public void destroy() {
        loaded = false;
    }
}
