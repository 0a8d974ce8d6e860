/*
 * Banner adapter for AdColony. loadAd takes the zone from the part of the ad id after an
 * underscore, starts the SDK if needed, picks a size from the banner style, and requests a native
 * ad view. The listener keeps the filled view, sets ready and loading, and reports each outcome to
 * adsListener. getBannerView hands the view out by clearing ready, and closing the banner requests
 * a new one.
 */
package com.ew.sdk.nads.ad.adcolony;

import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyNativeAdView;
import com.adcolony.sdk.AdColonyNativeAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.service.AdConfigService;

public final class AdColonyBanner extends BannerAdAdapter {

    public AdColonyNativeAdView adView;
    public String zoneId = "";

    @Override
    public String getName() {
        return "adcolony";
    }

    @Override
    public boolean isReady() {
        return adView != null && ready;
    }

    @Override
    public View getBannerView() {
        // Clearing ready marks the view as taken, so isReady stays false until the next fill.
        ready = false;
        return adView;
    }

    public AdColonyNativeAdViewListener listener = new AdColonyNativeAdViewListener() {

        @Override
        public void onRequestFilled(AdColonyNativeAdView ad) {

            adView = ad;

            ready = true;

            loading = false;

            adsListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);

            ready = false;

            loading = false;

            adsListener.onAdNoFound(adData);
        }

        @Override
        public void onClicked(AdColonyNativeAdView ad) {
            super.onClicked(ad);

            adsListener.onAdClicked(adData);
        }

        @Override
        public void onClosed(AdColonyNativeAdView ad) {
            super.onClosed(ad);

            // Calls the no-argument loadAd directly, which skips the loading guard and start time
            // of loadAd(AdBase).
            loadAd();

            adsListener.onAdClosed(adData);
        }
    };

    @Override
    public void loadAd() {

        // An id with exactly one underscore gives the zone after it; with any other count zoneId
        // keeps its previous value.
        String[] idInfo = adData.adId.split("_");
        if(idInfo.length == 2) {
            zoneId = idInfo[1];
            if(!Constant.adColonyInited) {
                AdColonySDK.initAd();
            }
        }

        try {
            AdColonyAdSize adSize;
            // Style 0 asks for a fixed 320x50 dp; otherwise the width is -1 with a height of 90 dp
            // for the 728 size, or 50 dp.
            if (AdConfigService.banner_style == 0) {
                adSize = new AdColonyAdSize(
                        (int)(320 * AdSize.density),
                        (int)(50 * AdSize.density));
            } else {
                if (AdSize.adSize == AdSize.AdBannerSize.ADSIZE_UNIT_728) {
                    adSize = new AdColonyAdSize(-1, (int)(90 * AdSize.density));
                } else {
                    adSize = new AdColonyAdSize(-1, (int)(50 * AdSize.density));
                }
            }

            adsListener.onAdStartLoad(adData);

            AdColony.requestNativeAdView(zoneId, listener, adSize);

        } catch (Exception e) {
            // The error is reported, but loading stays true until isLoadingTimeOut clears it.
            adsListener.onAdError(adData, "loadAd error!", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
