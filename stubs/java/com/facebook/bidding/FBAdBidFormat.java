package com.facebook.bidding;

/** Stand-in for Facebook's bidding kit ad formats. */
public enum FBAdBidFormat {
    BANNER_HEIGHT_50, INTERSTITIAL, REWARDED_VIDEO, NATIVE
}
