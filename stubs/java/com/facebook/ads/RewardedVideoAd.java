package com.facebook.ads;

import android.content.Context;

/** Stand-in for Facebook Audience Network's rewarded video: played to its end, it completes. */
public class RewardedVideoAd extends FullScreenAd {

    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    AdListener listener() {
        return listener;
    }

    @Override
    standin.AdPage.Events events() {
        return new standin.AdPage.Events() {
            @Override
            public void onShown() {
                listener.onLoggingImpression(RewardedVideoAd.this);
            }

            @Override
            public void onClicked() {
                listener.onAdClicked(RewardedVideoAd.this);
            }

            @Override
            public void onCompleted() {
                listener.onRewardedVideoCompleted();
            }

            @Override
            public void onClosed() {
                listener.onRewardedVideoClosed();
            }

            @Override
            public boolean rewarded() {
                return true;
            }
        };
    }
}
