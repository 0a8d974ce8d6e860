/*
 * Plain data for one network's ad of a mediation layer, with no logic.
 */
package com.ew.sdk.ads.model;

/** One network's ad of a mediation layer: its ad id, network name and price. */
public class AdId {
    public String adId;
    public String name;
    public double adPrice;
}
