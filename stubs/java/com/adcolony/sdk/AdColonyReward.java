package com.adcolony.sdk;

/** Stand-in for AdColony's reward. */
public class AdColonyReward {

    private final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Always true in this stub, unlike AdColony, which can report a failed reward.
     */
    public boolean success() {
        return true;
    }

    public String getZoneID() {
        return zoneId;
    }

    public int getRewardAmount() {
        return 1;
    }

    public String getRewardName() {
        return "reward";
    }
}
