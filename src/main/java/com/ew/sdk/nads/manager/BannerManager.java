/*
 * Keeps one banner AdView for the app and attaches it to the bottom of an activity's content view,
 * or detaches it. The view is made once and reused, so putting it into another activity means
 * detaching it first, which showBanner does.
 */
package com.ew.sdk.nads.manager;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ew.sdk.nads.view.AdView;
import com.ew.sdk.plugin.AppStart;

/**
 * The SDK's banner: one banner view, shown at the bottom of an activity; while it is shown it
 * shows the mediation's banner ads, refreshed after the configured gap.
 */
public final class BannerManager {

    /**
     * Made eagerly when the class loads; every caller shares it.
     */
    private static final BannerManager instance = new BannerManager();
    private AdView bannerView;

    public static BannerManager getInstance() {
        return instance;
    }

    /** The banner view (made on the first call). */
    public AdView getBannerView(Context context) {
        if (bannerView == null) {
            // Built on the application rather than the given context, so the same view can move
            // from one activity to the next.
            bannerView = new AdView(AppStart.mApp);
        }
        return bannerView;
    }

    /** Shows the banner at the bottom of the activity. */
    public void showBanner(Activity activity) {
        AdView view = getBannerView(activity);
        // A view that already has a parent cannot be added again. Detaching first also lets
        // showBanner move the banner away from an earlier activity.
        hideBanner(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /** Takes the banner off the screen; it stops refreshing. */
    public void hideBanner(Activity activity) {
        // Does nothing when no banner was made or when it is not attached.
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
    }
}
