package com.appnext.core.callbacks;

/** Stand-in for Appnext's OnAdClosed callback (an ad service that can't run here). */
public interface OnAdClosed {
    void onAdClosed();
}
