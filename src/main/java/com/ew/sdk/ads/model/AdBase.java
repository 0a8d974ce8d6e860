package com.ew.sdk.ads.model;

/**
 * One ad of one network: which network (name) and which format (type).
 */
public class AdBase {
    public String name;
    public String type;
    public String adId;
    public String page;

    public AdBase(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
