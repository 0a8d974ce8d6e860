package com.vungle.warren;

import android.content.Context;
import android.view.View;

import standin.AdBanner;

/** Stand-in for Vungle's native ad: a plain ad view; a click ends it clicked. */
public class VungleNativeAd {

    private final Context context;
    private final String placementId;
    private final PlayAdCallback callback;
    public boolean visible = true;
    private boolean finished;

    VungleNativeAd(Context context, String placementId, PlayAdCallback callback) {
        this.context = context;
        this.placementId = placementId;
        this.callback = callback;
    }

    public View renderNativeView() {
        AdBanner view = new AdBanner(context, "Ad " + placementId);
        view.setOnClickListener(v -> finish(true));
        callback.onAdStart(placementId);
        return view;
    }

    public void setAdVisibility(boolean visible) {
        this.visible = visible;
    }

    public void finishDisplayingAd() {
        finish(false);
    }

    private void finish(boolean clicked) {
        if (!finished) {
            finished = true;
            // Completed is always true here, where Vungle reports whether the ad played to its
            // end.
            callback.onAdEnd(placementId, true, clicked);
        }
    }
}
