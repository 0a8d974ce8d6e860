package com.adjust.sdk;

/** Stand-in for the Adjust SDK's event (an analytics service that can't run here). */
public class AdjustEvent {

    public final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
