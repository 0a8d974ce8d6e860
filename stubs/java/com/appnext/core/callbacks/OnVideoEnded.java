package com.appnext.core.callbacks;

/** Stand-in for Appnext's OnVideoEnded callback (an ad service that can't run here). */
public interface OnVideoEnded {
    void videoEnded();
}
