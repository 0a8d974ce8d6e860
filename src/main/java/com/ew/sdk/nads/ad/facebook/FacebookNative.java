/*
 * Loads an Audience Network native ad and renders it into the inherited adLayout container. loadAd
 * creates a new NativeAd with a new listener and asks the SDK to cache all media. onAdLoaded marks
 * the ad ready only when advertiser name and body text are present; otherwise it reports no fill.
 * bindView inflates the layout at designWidth by designHeight, fills in the text, and adds an ad
 * label and the options view. It then swaps the result into adLayout, registers the clickable
 * views, clears ready and reports the show. The expected order is loadAd, then onAdLoaded, then
 * bindView; getNativeView hands out adLayout.
 */
package com.ew.sdk.nads.ad.facebook;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class FacebookNative extends NativeAdAdapter {

    /**
     * Replaced on each load; bindView and the listener read whichever instance is current.
     */
    public NativeAd nativeAd;
    /**
     * Created on the first bindView and kept afterwards, so each later bind reuses and re-parents
     * the same view.
     */
    public AdOptionsView adOptionsView;

    @Override
    public String getName() {
        return "facebook";
    }

    @Override
    public boolean isReady() {
        // Only the flag is checked, with no SDK load or invalidation check as in the other two
        // adapters.
        return ready;
    }

    @Override
    public View getNativeView() {
        // The container that bindView fills; it shows nothing until bindView has run with a
        // non-null adLayout.
        return adLayout;
    }

    @Override
    public void loadAd() {
        try {
            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }
            if (Constant.childDirected) {
                AdSettings.setIsChildDirected(true);
            }
            if (!AudienceNetworkAds.isInitialized(AppStart.mApp)) {
                AudienceNetworkAds.initialize(AppStart.mApp);
            }
            // A fresh listener is made per load, while the interstitial and video adapters cache
            // theirs.
            nativeAd = new NativeAd(AppStart.mApp, adData.adId);
            nativeAd.setAdListener(createListener());

            // Request an ad
            nativeAd.loadAd(
                    NativeAdBase.MediaCacheFlag.ALL);

            // Sent after the request is issued, the reverse of the interstitial's order.
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }

    @Override
    public void bindView(String page) {
        try {
            if (adData != null) {
                // The page is recorded even when there is no ad to bind.
                adData.page = page;
            }
            if (nativeAd == null) {
                return;
            }

            // Inflates through the application context from AppStart.mApp, not an activity.
            LayoutInflater mInflater = (LayoutInflater) AppStart.mApp
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (mInflater == null) {
                return;
            }

            // Create native UI using the ad metadata.
            final ViewGroup adView = (ViewGroup) mInflater
                    .inflate(R.layout.ew_native_mediaview, null);
            // The ad view takes the inherited design size and is centred by RelativeLayout rules.
            RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(designWidth, designHeight);
            adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.setLayoutParams(adViewParams);

            NativeAdLayout adChoicesLayout = adView.findViewById(R.id.ew_adLayout);
            LinearLayout adTag = adView.findViewById(R.id.ew_adTagLayout);
            AdIconView nativeAdIcon = adView.findViewById(R.id.ew_nativeAdIcon);
            TextView nativeAdTitle = adView.findViewById(R.id.ew_nativeAdTitle);
            TextView nativeAdBody = adView.findViewById(R.id.ew_nativeAdDesc);
            MediaView nativeAdMedia = adView.findViewById(R.id.ew_nativeAdMedia);
            TextView nativeAdCallToAction = adView.findViewById(R.id.ew_nativeAdCallToAction);
            // If creating the options view fails, an ad error is reported and binding carries on
            // without it.
            if (adOptionsView == null) {
                // Add the Ad choices icon
                try {
                    adOptionsView = new AdOptionsView(AppStart.mApp, nativeAd, adChoicesLayout);
                } catch (Exception e) {
                    adsListener.onAdError(adData, "add adChoicesView error!", e);
                }
            }
            // Set the Text.
            String callToAction = nativeAd.getAdCallToAction();
            // Text comes straight from the ad; onAdLoaded sets ready only when name and body are
            // non-empty, but the call-to-action is never checked.
            String title = nativeAd.getAdvertiserName();
            String desc = nativeAd.getAdBodyText();
            nativeAdCallToAction.setText(callToAction);
            nativeAdTitle.setText(title);
            nativeAdBody.setText(desc);
            // add ad tag label
            TextView adTagView = new TextView(AppStart.mApp);
            adTagView.setTextSize(12);
            adTagView.setTextColor(Color.GRAY);
            adTagView.setText(R.string.ew_adTag);
            // Consuming every touch keeps taps on the label from propagating to its parent views.
            adTagView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            adTag.addView(adTagView);

            // add choice layout to view
            if (adOptionsView != null) {
                // A view can have only one parent, so the reused options view is detached from the
                // previous bind's layout; without this, addView would throw.
                if (adOptionsView.getParent() != null) {
                    ((ViewGroup) adOptionsView.getParent()).removeView(adOptionsView);
                }
                // Measured with unspecified specs to get its natural size. Its measured height
                // sets the params' width, with wrap-content height, aligned to the bottom of the
                // tag row.
                int adOptionsHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int adOptionsWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                adOptionsView.measure(adOptionsHeightSpec, adOptionsWidthSpec);
                RelativeLayout.LayoutParams choiceParams = new RelativeLayout.LayoutParams(adOptionsView.getMeasuredHeight(), ViewGroup.LayoutParams.WRAP_CONTENT);
                choiceParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adTag.addView(adOptionsView, choiceParams);
            }

            // Register the icon, media, call-to-action and layout views for click.
            List<View> clickableViews = new ArrayList<>(1);
            // The icon, media, call-to-action and the NativeAdLayout container are all passed to
            // the SDK as clickable.
            clickableViews.add(nativeAdIcon);
            clickableViews.add(nativeAdMedia);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(adChoicesLayout);

            // Without adLayout, nothing is attached or registered, yet ready is still cleared and
            // onAdShow still fires below.
            if (adLayout != null) {
                adLayout.removeAllViews();
                adLayout.addView(adView);
                // Registration happens after the view is attached to adLayout.
                nativeAd.registerViewForInteraction(
                        adChoicesLayout, nativeAdMedia, nativeAdIcon, clickableViews);
            }

            // Set the transparent background.
            if (adLayout != null) {
                adLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            // Binding consumes the ad, so isReady returns false until the next onAdLoaded. The
            // show is reported here because onLoggingImpression does nothing.
            loading = false;
            ready = false;
            adsListener.onAdShow(adData);
        } catch (Exception e) {
            // Exceptions are only logged, so a failed bind may leave ready set.
            DLog.e("bindView error", e);
        }
    }

    private NativeAdListener createListener() {
        return new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                loading = false;
                // An ad with an empty advertiser name or body counts as no fill: ready stays false
                // and onAdNoFound replaces the success event.
                if (nativeAd == null || TextUtils.isEmpty(nativeAd.getAdvertiserName()) || TextUtils.isEmpty(nativeAd.getAdBodyText())) {
                    ready = false;
                    adsListener.onAdNoFound(adData);
                } else {
                    ready = true;
                    adsListener.onAdLoadSucceeded(adData);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                ready = false;
                loading = false;
                // Code and message are joined by a space, as in the interstitial adapter.
                adsListener.onAdError(adData, adError.getErrorCode() + " " + adError.getErrorMessage(), null);
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Logs only in debug mode and changes no state.
                if (DLog.isDebug()) {
                    DLog.d("FacebookNative ad finished downloading all assets.");
                }
            }
        };
    }
}
