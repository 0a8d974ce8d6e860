package com.appnext.core.callbacks;

/** Stand-in for Appnext's OnAdError callback (an ad service that can't run here). */
public interface OnAdError {
    void adError(String error);
}
