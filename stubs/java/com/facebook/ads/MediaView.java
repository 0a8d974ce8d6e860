package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import standin.AdBanner;

/** Stand-in for Facebook Audience Network's media view: it shows the plain ad once registered. */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void show(String placementId) {
        removeAllViews();
        // Shows a plain placeholder, not the ad's downloaded image or video.
        addView(new AdBanner(getContext(), "Ad " + placementId), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
