package com.google.android.gms.ads.rewarded;

/** Stand-in for Google Mobile Ads' reward: its type and amount. */
public interface RewardItem {
    String getType();

    int getAmount();
}
