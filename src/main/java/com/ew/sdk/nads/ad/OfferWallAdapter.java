/*
 * Records in the ad's data the page an offer wall is shown for; it shows nothing itself.
 */
package com.ew.sdk.nads.ad;

/** An adapter of offer walls: a wall of offers, shown for a page. */
public abstract class OfferWallAdapter extends AdAdapter {

    public void show(String page) {
        adData.page = page;
    }
}
