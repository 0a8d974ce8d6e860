/*
 * Plain data for one ad. AdManager keys adapters by its name, type and adId, and records its load
 * failures in lastLoadFailedTime.
 */
package com.ew.sdk.ads.model;

/**
 * One ad of one network: which network (name) and which format (type).
 */
public class AdBase {
    public String name;
    public String type;
    public String adId;
    public String page;
    /** When its last load started, when it loaded, and when a load last failed (ms; 0 for none). */
    public long adStartLoadTime;
    public long adLoadedTime;
    public long lastLoadFailedTime;

    public AdBase(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
