package com.adcolony.sdk;

/** Stand-in for AdColony's zone (an ad service that can't run here). */
public class AdColonyZone {

    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }
}
