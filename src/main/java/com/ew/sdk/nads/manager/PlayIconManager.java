/*
 * Asks AdCtrlManager for a play icon adapter for a page. If one comes back, it makes sure a
 * full-screen frame lies over the activity's content, then lets the adapter show its icon. It
 * remembers that adapter so hidePlayIcon later hides the same one.
 */
package com.ew.sdk.nads.manager;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.PlayIconAdapter;
import com.ew.sdk.nads.service.AdCtrlManager;

/** The SDK's play icon: a frame over the activity, in which the mediation's play icon ad shows. */
public final class PlayIconManager {

    private static final PlayIconManager instance = new PlayIconManager();

    /**
     * Remade whenever the activity differs from the frame's context, because a view is bound to
     * the context it was created with.
     */
    public FrameLayout mFrameLayout;
    /**
     * The adapter last shown; null before any show and after a hide.
     */
    private PlayIconAdapter shown;

    public static PlayIconManager getInstance() {
        return instance;
    }

    /** Shows a play icon ("playicon" ads) over the activity; false when none is ready. */
    public boolean showPlayIcon(Activity activity, int alignType, int backgroundColor, int borderColor, int width,
            int height, int radius, int padding, String page) {
        AdAdapter adapter = AdCtrlManager.getInstance().getAdAdapter("playicon", page);
        // Also false when AdCtrlManager returns null or an adapter of another kind; nothing is
        // added then.
        if (!(adapter instanceof PlayIconAdapter)) {
            return false;
        }
        if (mFrameLayout == null || mFrameLayout.getContext() != activity) {
            mFrameLayout = new FrameLayout(activity);
        }
        // The frame is attached only once, and repeated shows reuse it.
        if (mFrameLayout.getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mFrameLayout,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        shown = (PlayIconAdapter) adapter;
        shown.show(activity, alignType, backgroundColor, borderColor, width, height, radius, padding, page);
        return true;
    }

    public void hidePlayIcon(Activity activity) {
        if (shown != null) {
            shown.hidePlayIconAd(activity);
            // Cleared, so a second hide does nothing.
            shown = null;
        }
    }
}
