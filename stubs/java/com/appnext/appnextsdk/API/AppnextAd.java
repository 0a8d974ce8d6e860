package com.appnext.appnextsdk.API;

/** Stand-in for Appnext's native ad: its texts and image links. */
public class AppnextAd {

    private final String placementId;
    private final int index;

    AppnextAd(String placementId, int index) {
        this.placementId = placementId;
        this.index = index;
    }

    /**
     * The texts are made up from the index and placement here.
     */
    public String getAdTitle() {
        return "App " + (index + 1);
    }

    public String getAdDescription() {
        return "An app of placement " + placementId;
    }

    public String getImageURL() {
        return "https://example.invalid/appnext/" + index + "/icon.png";
    }

    public String getWideImageURL() {
        return "https://example.invalid/appnext/" + index + "/wide.png";
    }

    public String getButtonText() {
        return "Install";
    }
}
