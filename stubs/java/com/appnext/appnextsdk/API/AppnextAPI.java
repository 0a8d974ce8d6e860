package com.appnext.appnextsdk.API;

import android.content.Context;

import com.appnext.base.Appnext;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Appnext's native ads: they load on the main thread; impressions and clicks are kept. */
public class AppnextAPI {

    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList<AppnextAd> ads);

        void onError(String error);
    }

    private final String placementId;
    private AppnextAdListener listener;
    public final List<AppnextAd> impressions = new ArrayList<>();
    public final List<AppnextAd> clicks = new ArrayList<>();

    public AppnextAPI(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    public void loadAds(AppnextAdRequest request) {
        standin.AdPage.load(Appnext.fills(placementId), () -> {
            ArrayList<AppnextAd> ads = new ArrayList<>();
            for (int i = 0; i < request.count; i++) {
                ads.add(new AppnextAd(placementId, i));
            }
            listener.onAdsLoaded(ads);
        }, () -> listener.onError("No Ads"));
    }

    /**
     * Impressions and clicks are only kept in these lists here, unlike Appnext, which reports
     * them.
     */
    public void adImpression(AppnextAd ad) {
        impressions.add(ad);
    }

    public void adClicked(AppnextAd ad) {
        clicks.add(ad);
    }
}
