package com.adcolony.sdk;

import android.content.Context;

/**
 * Stand-in for AdColony's full-screen ad: it shows once on the shared ad page, and, in a rewarded
 * zone, rewards (to the reward listener) when played to its end.
 */
public class AdColonyInterstitial {

    private final Context context;
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean used;

    AdColonyInterstitial(Context context, String zoneId, AdColonyInterstitialListener listener) {
        this.context = context;
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        return used;
    }

    /**
     * Nothing is fetched from AdColony: the ad is the shared local page, and a call after show or
     * destroy returns false without opening it.
     */
    public boolean show() {
        if (used) {
            return false;
        }
        used = true;
        standin.AdPage.open(context, standin.AdPage.class, new standin.AdPage.Events() {
            @Override
            public void onShown() {
                listener.onOpened(AdColonyInterstitial.this);
            }

            @Override
            public void onClicked() {
                listener.onClicked(AdColonyInterstitial.this);
            }

            @Override
            public void onCompleted() {
                if (AdColony.rewardListener != null) {
                    AdColony.rewardListener.onReward(new AdColonyReward(zoneId));
                }
            }

            @Override
            public void onClosed() {
                listener.onClosed(AdColonyInterstitial.this);
            }

            @Override
            public boolean rewarded() {
                return AdColony.rewardedZones.contains(zoneId);
            }
        });
        return true;
    }

    public boolean destroy() {
        used = true;
        return true;
    }
}
