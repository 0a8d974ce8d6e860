/*
 * Base for video adapters: it keeps the needRewarded flag and records the page a video is shown
 * for.
 */
package com.ew.sdk.nads.ad;

/** An adapter of rewarded videos; a video shown without needing a reward (a gift) pays none. */
public abstract class VideoAdAdapter extends AdAdapter {

    public boolean needRewarded = true;

    public void show(String page) {
        adData.page = page;
    }
}
