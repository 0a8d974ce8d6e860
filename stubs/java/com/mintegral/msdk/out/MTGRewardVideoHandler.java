package com.mintegral.msdk.out;

import android.content.Context;

/** Stand-in for Mintegral's rewarded video: played to its end, it rewards on close. */
public class MTGRewardVideoHandler extends VideoHandler {

    private RewardVideoListener listener;

    public MTGRewardVideoHandler(Context context, String unitId) {
        super(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded() {
        listener.onLoadSuccess(unitId);
        listener.onVideoLoadSuccess(unitId);
    }

    @Override
    protected void failed() {
        listener.onVideoLoadFail("no fill for " + unitId);
    }

    public void show(String rewardId) {
        show(rewardId, null);
    }

    public void show(String rewardId, String userId) {
        boolean[] completed = new boolean[1];
        if (!open(new standin.AdPage.Events() {
            @Override
            public void onShown() {
                listener.onAdShow();
            }

            @Override
            public void onClicked() {
                listener.onVideoAdClicked(unitId);
            }

            @Override
            public void onCompleted() {
                completed[0] = true;
                listener.onVideoComplete(unitId);
            }

            @Override
            public void onClosed() {
                // The reward name is the id given to show and the amount is always 1 in this stub,
                // whereas Mintegral reports the reward set up for that id.
                listener.onAdClose(completed[0], rewardId, 1);
            }

            @Override
            public boolean rewarded() {
                return true;
            }
        })) {
            listener.onShowFail("not ready");
        }
    }
}
