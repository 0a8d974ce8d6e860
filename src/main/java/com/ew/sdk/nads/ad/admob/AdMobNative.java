/*
 * Presents an AdMob AdView of the fixed MEDIUM_RECTANGLE size as a native ad. loadAd creates a new
 * view with its listener and requests an ad for adData.adId. When the load succeeds, bindView
 * places the view inside the inherited adLayout, centres it and reports a show. The listener sets
 * ready and loading from load results and reports a click when the user leaves the app. Resume and
 * pause forward to the view, and their errors are reported rather than thrown.
 */
package com.ew.sdk.nads.ad.admob;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobNative extends NativeAdAdapter {

    public AdView adView;

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        try {
            adsListener.onAdInit(adData);
            adView = new AdView(AppStart.mApp);
            // This size is fixed and does not follow any banner style setting.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdListener(createAdListener());
        } catch (Exception e) {
            DLog.e("initAd error", e);
        }

        try {
            adView.setAdUnitId(adData.adId);
            final AdRequest adRequest = AdRequestHelper.getAdRequest();
            adView.loadAd(adRequest);
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }

    @Override
    public void bindView(String id) {
        // Binding needs both a layout and a created view. Otherwise nothing is attached and no
        // show is reported.
        if (adLayout != null && adView != null) {
            // Clearing the layout first leaves this ad view as its only child.
            adLayout.removeAllViews();
            adLayout.addView(adView);
            // FOCUS_BLOCK_DESCENDANTS keeps the ad's inner views from taking focus inside the
            // layout.
            adLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            adsListener.onAdShow(adData);
            // Reporting the show clears ready, so the next bind needs a new successful load.
            ready = false;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The CENTER_IN_PARENT rule is read only when the parent is a RelativeLayout.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.setLayoutParams(params);
        }
    }

    @Override
    public void onResume() {
        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "resume", e);
        }
    }

    @Override
    public void onPause() {
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "pause", e);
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
                adsListener.onAdError(adData, String.valueOf(i), null);
            }

            @Override
            public void onAdOpened() {
                // Opening the ad clears ready without sending any listener event.
                ready = false;
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the application from the ad is reported as a click.
                adsListener.onAdClicked(adData);
            }

        };
    }
}
