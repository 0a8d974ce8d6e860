package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;

import com.mintegral.msdk.out.VideoHandler;

/** Stand-in for Mintegral's interstitial video. */
public class MTGInterstitialVideoHandler extends VideoHandler {

    private InterstitialVideoListener listener;

    public MTGInterstitialVideoHandler(Context context, String unitId) {
        // The context is ignored in this stub, unlike Mintegral's handler, which uses it; the ad
        // page opens on the context given to MIntegralSDK.init instead.
        super(unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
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

    public void show() {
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
                listener.onAdClose(completed[0]);
            }

            @Override
            public boolean rewarded() {
                return false;
            }
        })) {
            listener.onShowFail("not ready");
        }
    }
}
