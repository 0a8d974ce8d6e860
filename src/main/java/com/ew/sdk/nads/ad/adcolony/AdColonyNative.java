/*
 * Native adapter for AdColony that keeps an inner Native object, created on the first load. It
 * holds the zone parsed from the ad id and the filled medium-rectangle view. The listener stores
 * that view and sets the outer ready and loading flags. When NativeAdAdapter.show calls bindView,
 * the view is centred in adLayout and reported as shown, which clears ready. Resume, pause and
 * destroy are passed on to the view, and errors go to adsListener.onAdError.
 */
package com.ew.sdk.nads.ad.adcolony;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyNativeAdView;
import com.adcolony.sdk.AdColonyNativeAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.NativeAdAdapter;

public final class AdColonyNative extends NativeAdAdapter {

    public Native nativeAd;

    @Override
    public void bindView(String page) {
        try {
            if(nativeAd != null) {
                nativeAd.bindView(page);
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "bindView error!", e);
        }
    }

    @Override
    public String getName() {
        return "adcolony";
    }

    @Override
    public boolean isReady() {
        try {
            // False when there is no inner object or no filled view, and when the check throws.
            return nativeAd != null && nativeAd.isReady();
        } catch (Exception e) {
            adsListener.onAdError(adData, "ready error!", e);
        }

        return false;
    }

    @Override
    public void loadAd() {

        try {

            // Created once, so later loads reuse the first zone and AdBase.
            if(nativeAd == null) {
                nativeAd = new Native();
                nativeAd.initAd(adData);
                adsListener.onAdInit(adData);
            }

            nativeAd.loadAd();
        } catch (Exception e) {
            adsListener.onAdError(adData, "AdcolonyNative loadAd error!", e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if(nativeAd != null) {
                nativeAd.resume();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "onResume error!", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if(nativeAd != null) {
                nativeAd.pause();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "onPause error!", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "onDestroy error!", e);
        }
    }

    public class Native {

        public AdColonyNativeAdView adView;
        public String zoneId = "";
        public AdBase adBase;

        public void initAd(AdBase adData) {

            this.adBase = adData;

            // An id with exactly one underscore gives the zone after it; otherwise zoneId is not
            // taken from the id.
            String[] idInfo = adData.adId.split("_");
            if(idInfo.length == 2) {
                zoneId = idInfo[1];
                if(!Constant.adColonyInited) {
                    AdColonySDK.initAd();
                }
            }
        }

        public boolean isReady() {
            return adView != null && ready;
        }

        public void loadAd() {

            try {

                adsListener.onAdStartLoad(adBase);

                // The request size is always the SDK's medium rectangle, unlike the banner
                // adapter's computed sizes.
                AdColony.requestNativeAdView(zoneId, listener, AdColonyAdSize.MEDIUM_RECTANGLE);

            } catch (Exception e) {
                adsListener.onAdError(adBase, "loadAd error!", e);
            }
        }

        public void bindView(String page) {

            // Both the layout built in loadAd and a filled view are needed; otherwise the page is
            // not recorded and no show is reported.
            if(adLayout == null || adView == null) {
                return;
            }

            adBase.page = page;

            // Clearing first keeps a single child even if bindView runs again.
            adLayout.removeAllViews();

            // The width wraps the view and the height is the shared design height, centred in the
            // layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    designHeight);

            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            adView.setLayoutParams(layoutParams);

            adLayout.addView(adView);

            // Blocking descendant focus keeps the ad view from taking focus.
            adLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // The bound view is shown once: it counts and is used up.
            adsListener.onAdShow(adBase);
            ready = false;
        }

        /**
         * Lifecycle calls do nothing before a view has been filled.
         */
        public void resume() {
            if(adView != null) {
                try {
                    adView.resume();
                } catch (Exception e) {
                    adsListener.onAdError(adBase, "resume", e);
                }
            }

        }

        public void pause() {

            if(adView != null) {
                try {
                    adView.pause();
                } catch (Exception e) {
                    adsListener.onAdError(adBase, "pause", e);
                }
            }
        }

        public void destroy() {

            if(adView != null) {
                try {
                    adView.destroy();
                } catch (Exception e) {
                    adsListener.onAdError(adBase, "destroy", e);
                }
            }
        }


        public AdColonyNativeAdViewListener listener = new AdColonyNativeAdViewListener() {

            @Override
            public void onRequestFilled(AdColonyNativeAdView ad) {

                Native.this.adView = ad;

                // These are the outer adapter's flags, so a fill ends the loading that
                // loadAd(AdBase) started.
                ready = true;

                loading = false;

                adsListener.onAdLoadSucceeded(adBase);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);

                // A no-fill also ends loading, so a new loadAd(AdBase) call is accepted.
                ready = false;

                loading = false;

                adsListener.onAdNoFound(adBase);

            }

            @Override
            public void onClicked(AdColonyNativeAdView ad) {
                super.onClicked(ad);

                adsListener.onAdClicked(adBase);

            }
        };
    }
}
