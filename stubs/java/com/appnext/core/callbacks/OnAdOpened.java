package com.appnext.core.callbacks;

/** Stand-in for Appnext's OnAdOpened callback (an ad service that can't run here). */
public interface OnAdOpened {
    void adOpened();
}
