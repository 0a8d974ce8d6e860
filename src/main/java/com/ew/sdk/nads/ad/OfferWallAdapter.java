package com.ew.sdk.nads.ad;

import com.ew.sdk.ads.model.AdBase;

/** An adapter of offer walls: a wall of offers, shown for a page. */
public abstract class OfferWallAdapter extends AdAdapter {

    public void show(String page) {
        ((AdBase) adData).page = page;
    }
}
