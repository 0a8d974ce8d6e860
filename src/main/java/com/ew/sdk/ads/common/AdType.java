/*
 * Precomputes the hash of each type name, so SparseArray tables keyed by type.hashCode() can be
 * read with a constant.
 */
package com.ew.sdk.ads.common;

/** The hashes of the ad type names, as the mediation keys its tables by them. */
public class AdType {
    public static final int TYPE_BANNER_HASH = "banner".hashCode();
    public static final int TYPE_INTERSTITIAL_HASH = "interstitial".hashCode();
    public static final int TYPE_NATIVE_HASH = "native".hashCode();
}
