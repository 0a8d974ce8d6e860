/*
 * Loads a Vungle placement named by the ad id; bindView then fetches the native ad and renders it
 * into adLayout, reporting load, show, click and error events to adsListener. A successful load
 * sets ready and binding clears it, so each load is rendered at most once. loadAd starts Vungle
 * first when it is not yet initialized.
 */
package com.ew.sdk.nads.ad.vungle;

import android.view.View;
import android.view.ViewGroup;

import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleNativeAd;

/** Vungle's native ads (placement = the ad id): loaded, then rendered into the native layout. */
public class VungleNative extends NativeAdAdapter {

    /**
     * The ad last fetched in bindView; null before any fetch, or when Vungle returned none.
     */
    public VungleNativeAd vungleNativeAd;

    @Override
    public String getName() {
        return "vungle";
    }

    @Override
    public boolean isReady() {
        // Both must hold: the load callback has set ready, and Vungle still reports the placement
        // as playable.
        return ready && Vungle.canPlayAd(adData.adId);
    }

    @Override
    public void loadAd() {
        // Vungle is started before loading when it has not started yet.
        VungleSDK.initAd();
        adsListener.onAdStartLoad(adData);
        Vungle.loadAd(adData.adId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onError(String placementId, Throwable error) {
                ready = false;
                loading = false;
                // A null message becomes the text "null" through String.valueOf.
                adsListener.onAdError(adData, String.valueOf(error.getMessage()), null);
            }
        });
    }

    @Override
    public void bindView(String page) {
        // With no layout to fill, or no loaded ad, binding does nothing.
        if (adLayout == null || !ready) {
            return;
        }
        vungleNativeAd = Vungle.getNativeAd(adData.adId, new PlayAdCallback() {
            @Override
            public void onAdStart(String placementId) {
                // The show is reported when play starts, so the listener counts the impression
                // then and not at render time.
                adsListener.onAdShow(adData);
            }

            @Override
            public void onAdEnd(String placementId, boolean completed, boolean clicked) {
                // Whether the ad was clicked is known only when it ends, so the click is reported
                // then.
                if (clicked) {
                    adsListener.onAdClicked(adData);
                }
            }

            @Override
            public void onError(String placementId, Throwable error) {
                adsListener.onAdError(adData, String.valueOf(error.getMessage()), null);
            }
        });
        // Cleared at once, so a second bindView before the next load does nothing.
        ready = false;
        // With no native ad or no rendered view, the layout keeps what it had.
        View view = vungleNativeAd == null ? null : vungleNativeAd.renderNativeView();
        if (view != null) {
            adLayout.removeAllViews();
            adLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
