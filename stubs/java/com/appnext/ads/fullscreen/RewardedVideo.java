package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnVideoEnded;

/** Stand-in for Appnext's rewarded video: played to its end, it ends (videoEnded). */
public class RewardedVideo extends Interstitial {

    private OnVideoEnded onEnded;

    public RewardedVideo(Context context, String placementId) {
        super(context, placementId);
    }

    public void setOnVideoEndedCallback(OnVideoEnded callback) {
        onEnded = callback;
    }

    @Override
    protected void played() {
        if (onEnded != null) {
            onEnded.videoEnded();
        }
    }

    @Override
    protected boolean rewarded() {
        return true;
    }
}
