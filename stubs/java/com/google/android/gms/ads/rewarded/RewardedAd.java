package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandIn;

/**
 * Stand-in for Google Mobile Ads' rewarded ad: it loads, then shows once on the stand-in ad page,
 * and rewards when the ad was played to its end before it closed.
 */
public class RewardedAd {

    private final Context context;
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    /**
     * The request is ignored and no server is asked, unlike Google Mobile Ads; fill depends only
     * on the unit id's form.
     */
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        StandIn.load(adUnitId, () -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        }, () -> callback.onRewardedAdFailedToLoad(StandIn.ERROR_INVALID_REQUEST));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(StandIn.ERROR_INVALID_REQUEST);
            return;
        }
        loaded = false;
        StandIn.show(activity == null ? context : activity, new standin.AdPage.Events() {
            private boolean completed;

            @Override
            public void onShown() {
                callback.onRewardedAdOpened();
            }

            @Override
            public void onClicked() {
            }

            @Override
            public void onCompleted() {
                completed = true;
            }

            @Override
            public void onClosed() {
                if (completed) {
                    // The type and amount are fixed here, where Google Mobile Ads gives those set
                    // for the ad unit.
                    callback.onUserEarnedReward(new RewardItem() {
                        @Override
                        public String getType() {
                            return "reward";
                        }

                        @Override
                        public int getAmount() {
                            return 1;
                        }
                    });
                }
                callback.onRewardedAdClosed();
            }

            @Override
            public boolean rewarded() {
                return true;
            }
        });
    }
}
