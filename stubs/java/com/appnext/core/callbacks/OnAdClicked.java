package com.appnext.core.callbacks;

/** Stand-in for Appnext's OnAdClicked callback (an ad service that can't run here). */
public interface OnAdClicked {
    void adClicked();
}
