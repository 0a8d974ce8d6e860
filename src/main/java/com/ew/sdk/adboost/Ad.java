/*
 * Declares what every own ad format supports: loading, destroying and naming its type.
 */
package com.ew.sdk.adboost;

/** One of the SDK's own ad formats. */
public interface Ad {

    void loadAd();

    void destroy();

    /** The ad type it shows, e.g. "interstitial" or "more". */
    String getPlacementId();
}
