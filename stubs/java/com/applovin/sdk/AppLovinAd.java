package com.applovin.sdk;

/** Stand-in for AppLovin's ad: the zone it was loaded for. */
public class AppLovinAd {

    public final String zoneId;

    AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneId() {
        return zoneId;
    }
}
