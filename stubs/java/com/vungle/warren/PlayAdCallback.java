package com.vungle.warren;

/** Stand-in for Vungle's play callback. */
public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean clicked);

    void onError(String placementId, Throwable error);
}
