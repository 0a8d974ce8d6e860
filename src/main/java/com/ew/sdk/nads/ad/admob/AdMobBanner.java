/*
 * Wraps an AdMob AdView as a banner adapter. loadAd creates a fresh view, picks its size from
 * AdConfigService.banner_style, and starts a request built by AdRequestHelper. The AdListener sets
 * the inherited ready and loading flags and reports success, an error code, or a click when the ad
 * opens. getBannerView hands the view out and clears ready, so each successful load counts as
 * ready for one retrieval. onPause and onResume forward to the current view when there is one.
 */
package com.ew.sdk.nads.ad.admob;

import android.view.View;

import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * @Description: AdMob Banner
 */
public class AdMobBanner extends BannerAdAdapter {

    public AdView adView;

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public View getBannerView() {
        // Handing out the view uses up the loaded banner: isReady stays false until the next
        // onAdLoaded. Before any load the returned view is null.
        ready = false;
        return adView;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        // Every load builds a new AdView that replaces the previous one. A failure of the load is
        // reported as an error.
        try {
            adsListener.onAdInit(adData);
            adView = new AdView(AppStart.mApp);
            adView.setAdListener(createAdListener());
        } catch (Exception e) {
            DLog.e("initAd error", e);
        }

        try {
            adView.setAdUnitId(adData.adId);
            // A banner_style of 0 selects the fixed BANNER size, and any other value selects
            // SMART_BANNER.
            adView.setAdSize(AdConfigService.banner_style == 0 ? AdSize.BANNER : AdSize.SMART_BANNER);
            final AdRequest adRequest = AdRequestHelper.getAdRequest();
            adView.loadAd(adRequest);
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
            // The error path clears loading here, just as the success and failure callbacks do.
            loading = false;
            adsListener.onAdError(adData, "loadAd error", e);
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    private AdListener createAdListener() {
        return new AdListener() {

            @Override
            public void onAdLoaded() {
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                ready = false;
                loading = false;
                // The numeric error code becomes the message string, and no exception is attached.
                adsListener.onAdError(adData, String.valueOf(i), null);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
                // Opening the banner is reported as a click. Closing is deliberately silent.
                adsListener.onAdClicked(adData);
            }

        };
    }
}
