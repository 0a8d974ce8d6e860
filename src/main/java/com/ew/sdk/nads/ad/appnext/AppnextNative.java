/*
 * Adapts the Appnext native ad API to the native ad adapter. loadAd creates a single AppnextAPI on
 * first use, attaches a listener, and asks for one ad. The listener stores the returned ads,
 * updates the ready and loading flags, and notifies adsListener. bindView takes the first stored
 * ad and inflates a layout filled with its title, description, button text and two images. It then
 * reports an impression and places the view in adLayout, where a click is passed to adClick. If no
 * successful load has stored ads, bindView shows nothing.
 */
package com.ew.sdk.nads.ad.appnext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.appnext.appnextsdk.API.Native;
import com.ew.sdk.R;
import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class AppnextNative extends NativeAdAdapter {

    public AppnextAPI api;
    public List<AppnextAd> ads;
    public AppnextAd currentAd;



    /**
     * Creates a Native object only to read the SDK version for debug logging. Any exception is
     * logged and swallowed, so construction always completes.
     */
    public AppnextNative() {
        try {
            Native ad = new Native(AppStart.mApp, "");
            String appnextVersion = ad.getVID();
            if (DLog.isDebug())
                DLog.d("AppnextNative", "AppnextNative", "appnext", "interstitial", null, "=========APPNEXT Version=======" + appnextVersion);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Both callbacks clear loading. A successful callback with a null or empty list is reported as
     * a "no fill" error, the same way as an SDK error.
     */
    private AppnextNativeListener createAdListener() {
        AppnextNativeListener listener = new AppnextNativeListener() {

            @Override
            public void onError(String error) {
                ready = false;
                loading = false;
                adsListener.onAdError(adData, error, null);
            }

            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) {
                if (appnextAds != null && appnextAds.size() > 0) {
                    DLog.d("appnext native size: " + appnextAds.size());
                    ready = true;
                    loading = false;
                    // Each successful load replaces the stored list, and bindView only ever reads
                    // its first element.
                    ads = appnextAds;
                    adsListener.onAdLoadSucceeded(adData);
                } else {
                    ready = false;
                    loading = false;
                    adsListener.onAdError(adData, "no fill", null);
                }

            }
        };
        return listener;

    }

    /**
     * Returns null when nothing has loaded or the list is empty, which makes bindView return
     * without building a view.
     */
    private AppnextAd getFirstAd() {
        if (ads == null || ads.size() == 0)
            return null;
        return ads.get(0);
    }


    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        try {
            // The API and its listener are built once per adapter, so onAdInit fires only on the
            // first load and later loads reuse them.
            if (this.api == null) {
                this.api = new AppnextAPI(AppStart.mApp, adData.adId);
                api.setAdListener(this.createAdListener());
                this.adsListener.onAdInit(adData);
            }
            AppnextAdRequest request = new AppnextAdRequest();
            // Only one ad is requested, since bindView displays only the first.
            request.setCount(1);
            adsListener.onAdStartLoad(adData);
            // The results arrive later through the listener. An exception here is only logged, and
            // no error event reaches adsListener.
            api.loadAds(request);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }


    @Override
    public void bindView(String traceId) {
        try {
            // The trace id is stored as the page before the ad check, so it is updated even when
            // nothing is shown.
            adData.page = traceId;
            currentAd = getFirstAd();
            if (currentAd == null) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;

            int layoutId = R.layout.ew_native_2;
            // The layout is inflated without a parent, so its size is set explicitly from
            // designWidth and designHeight and the view is centered.
            final ViewGroup nativeView = (ViewGroup) inflater.inflate(layoutId, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(designWidth, designHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            nativeView.setLayoutParams(layoutParams);

            ImageView imageView = (ImageView) nativeView.findViewById(R.id.ew_nativeAdIcon);
            ImageView adMedia = (ImageView) nativeView.findViewById(R.id.ew_nativeAdMedia);
            TextView titleView = (TextView) nativeView.findViewById(R.id.ew_nativeAdTitle);
            TextView descView = (TextView) nativeView.findViewById(R.id.ew_nativeAdDesc);
            TextView callToActionTextView = (TextView) nativeView.findViewById(R.id.ew_nativeAdCallToAction);

            final String title = currentAd.getAdTitle();
            final String desc = currentAd.getAdDescription();
            String mediaImg = currentAd.getWideImageURL();
            String iconUrl = currentAd.getImageURL();
            String topActionTextView = currentAd.getButtonText();

            titleView.setText(title);
            descView.setText(desc);
            callToActionTextView.setText(topActionTextView);

            ImgLoader.getInstance().loadImg(iconUrl, imageView);
            ImgLoader.getInstance().loadImg(mediaImg, adMedia);
            // The impression is reported as soon as the view is built, which also clears ready.
            adImpression(currentAd);
            nativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click handler reads the currentAd field when the click happens. After a
                    // later bindView, a click on an older view reports the newer ad.
                    if (currentAd != null) {
                        adClick(currentAd);
                    }
                }
            });

            if (adLayout != null) {
                // Any earlier ad view in the container is removed first, so only one is shown.
                adLayout.removeAllViews();
                adLayout.addView(nativeView);
            }
        } catch (Exception e) {
            DLog.e("bindView error", e);
        }

    }


    /**
     * Appnext is told about the click first. If that call throws, adsListener never hears of the
     * click.
     */
    public void adClick(AppnextAd ad) {
        try {
            api.adClicked(ad);
            adsListener.onAdClicked(adData);
        } catch (Exception e) {
            DLog.e("adClick error", e);
        }

    }

    public void adImpression(AppnextAd ad) {
        try {
            api.adImpression(ad);
            // Clearing ready makes isReady return false after an ad is shown, until the next load
            // succeeds.
            ready = false;
            adsListener.onAdShow(adData);
        } catch (Exception e) {
            DLog.e("adImpression error", e);
        }
    }

    @Override
    public View getNativeView() {
        // Returns the container the ad view is placed in, not the inflated ad view itself.
        return adLayout;
    }

    @Override
    public String getName() {
        return "appnext";
    }


}
