/*
 * Declares how a play icon adapter shows its icon over an activity and how it hides it again. The
 * icon is styled by alignment, colours, size, corner radius and padding, and is tagged with a
 * page.
 */
package com.ew.sdk.nads.ad;

import android.app.Activity;

/** An adapter of play icons: a small ad icon shown over an activity. */
public abstract class PlayIconAdapter extends AdAdapter {

    public abstract void show(Activity activity, int alignType, int backgroundColor, int borderColor, int width,
            int height, int radius, int padding, String page);

    public abstract void hidePlayIconAd(Activity activity);
}
