package com.appnext.core.callbacks;

/** Stand-in for Appnext's OnAdLoaded callback (an ad service that can't run here). */
public interface OnAdLoaded {
    void adLoaded(String bannerId);
}
