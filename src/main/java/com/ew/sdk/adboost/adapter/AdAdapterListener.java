/*
 * Lets a caller hear an adapter's load, show, click, close and error events, each naming the
 * adapter that fired it. A second onAdLoaded form also carries a View.
 */
package com.ew.sdk.adboost.adapter;

import android.view.View;

import com.ew.sdk.adboost.AdError;

/** Told of an adapter's events; every callback does nothing unless overridden. */
public class AdAdapterListener {

    public void onAdLoaded(AdAdapter adapter) {
    }

    public void onAdLoaded(AdAdapter adapter, View view) {
    }

    public void onAdClicked(AdAdapter adapter) {
    }

    public void onAdError(AdAdapter adapter, AdError error) {
    }

    public void onAdShow(AdAdapter adapter) {
    }

    public void onAdClose(AdAdapter adapter) {
    }
}
