/*
 * Gathers Appnext's separate callback interfaces into one base class, so an adapter can pass the
 * same object for every callback and override only those it needs.
 */
package com.ew.sdk.nads.ad.appnext;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;

/** One object for all of an Appnext full-screen ad's callbacks; each does nothing unless overridden. */
public abstract class AppnextListener implements OnAdLoaded, OnAdOpened, OnAdClicked, OnAdClosed, OnAdError, OnVideoEnded {

    public void adLoaded() {
    }

    /**
     * Drops the banner id and calls the no-argument adLoaded, which subclasses can override
     * instead.
     */
    @Override
    public void adLoaded(String bannerId) {
        adLoaded();
    }

    @Override
    public void adOpened() {
    }

    @Override
    public void adClicked() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void adError(String error) {
    }

    @Override
    public void videoEnded() {
    }
}
