/*
 * Loads a Facebook Audience Network native banner ad and builds a banner view from its assets.
 * loadAd applies the test-device and child-directed settings, initializes the SDK if needed,
 * creates a NativeBannerAd and starts the request. When the listener's onAdLoaded fires,
 * updateAdView inflates the layout, fills in the text, adds the AdChoices icon, registers the
 * clickable views and only then marks the adapter ready. getBannerView hands out the built view
 * and clears ready, so one successful load backs one banner until the next load finishes. Load
 * errors clear ready and loading and are passed to adsListener with the SDK's code and message.
 */
package com.ew.sdk.nads.ad.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.BannerParam;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.SystemUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;

/**
 * 功能：banner类配置
 */
public class FBBanner extends BannerAdAdapter {
    /**
     * Replaced by a new instance on every loadAd; updateAdView reads the ad's assets from
     * whichever instance is current.
     */
    public NativeBannerAd nativeBannerAd;
    /**
     * Created lazily on the first loadAd and then reused for every later NativeBannerAd.
     */
    public NativeAdListener nativeListener = null;
    /**
     * Rebuilt from scratch by each updateAdView, so a banner taken from getBannerView keeps
     * pointing at the view of the load it came from.
     */
    public ViewGroup bannerView;

    /**
     * This accessor and the next two all return the same adData; the anonymous listener calls them
     * with FBBanner.this.
     */
    public static AdBase getAdData(FBBanner banner) {
        return banner.adData;
    }

    public static AdBase getLoadedAdData(FBBanner banner) {
        return banner.adData;
    }

    public static AdBase getClickedAdData(FBBanner banner) {
        return banner.adData;
    }

    @Override
    public View getBannerView() {
        // Clearing ready here means isReady reports false from the moment the view is taken until
        // the next load finishes updateAdView.
        ready = false;
        return bannerView;
    }

    @Override
    public String getName() {
        return "fbnative";
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    // 用于加载广告
    @Override
    public void loadAd() {
        // Any exception during setup or request creation is reported once through onAdError with a
        // fixed message plus the exception.
        try {
            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }

            if (Constant.childDirected) {
                AdSettings.setIsChildDirected(true);
            }
            // The SDK is initialized with the application context only when it reports itself
            // uninitialized, so repeated loads skip this.
            if (!AudienceNetworkAds.isInitialized(AppStart.mApp)) {
                AudienceNetworkAds.initialize(AppStart.mApp);
            }
            // onAdInit is reported before the request object exists, and onAdStartLoad only after
            // loadAd has been called without throwing.
            adsListener.onAdInit(adData);

            nativeBannerAd = new NativeBannerAd(AppStart.mApp, adData.adId);
            // Set a listener to get notified on changes or
            // when the user interact with the ad.

            if (nativeListener == null) {
                nativeListener = createAdListener();
            }

            nativeBannerAd.setAdListener(nativeListener);
            // initiate a request to load an ad.
            nativeBannerAd.loadAd();

            adsListener.onAdStartLoad(adData);

        } catch (Exception e) {
            adsListener.onAdError(adData, "init facebook native ads manager error!", e);
        }
    }

    /**
     * onAdLoaded does not set ready itself; ready becomes true at the end of updateAdView.
     */
    private NativeAdListener createAdListener() {
        return new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                ready = false;
                loading = false;
                // The error text joins code and message with one space, so code 1001 with message
                // "abc" gives "1001 abc".
                adsListener.onAdError(getAdData(FBBanner.this), adError.getErrorCode() + " " + adError.getErrorMessage(), null);
            }

            // Ad finished loading.
            @Override
            public void onAdLoaded(Ad ad) {
                loading = false;
                // The view is built before onAdLoadSucceeded, so a caller reacting to that event
                // can already fetch it through getBannerView.
                updateAdView();
                adsListener.onAdLoadSucceeded(getLoadedAdData(FBBanner.this));
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(getClickedAdData(FBBanner.this));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression is logged.
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        };
    }

    public void updateAdView() {
        // Nothing to build when no ad was ever created; ready is left unchanged.
        if (nativeBannerAd == null) {
            return;
        }

        // Detaches any earlier view registration from this ad before the new view is registered
        // below.
        nativeBannerAd.unregisterView();

        LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }

        // Inflated without a parent, so the layout params are set explicitly from BannerParam
        // further down.
        bannerView = (ViewGroup) inflater.inflate(R.layout.ew_banner_fb2, null);
        View layoutView = bannerView.findViewById(R.id.ew_adLayout);

        AdIconView iconImageView = bannerView.findViewById(R.id.ew_adIconImageView);
        TextView titleTextView = bannerView.findViewById(R.id.ew_adTitleTextView);
        TextView descTextView = bannerView.findViewById(R.id.ew_adDescTextView);
        TextView actionTextView = bannerView.findViewById(R.id.ew_installBtn);
        TextView adChoiceTextView = bannerView.findViewById(R.id.ew_adTag);
        try {
            adChoiceTextView.setVisibility(View.VISIBLE);
            //自适应
            BannerParam param = new BannerParam();
            param.paramIcon = iconImageView.getLayoutParams();
            param.adTitleTextView = titleTextView;
            param.adDescTextView = descTextView;
            // setParam receives the icon's current params and both text views; the icon params and
            // param.params read after it are then applied to the icon and the whole banner.
            BannerParam.setParam(param);

            iconImageView.setLayoutParams(param.paramIcon);
            bannerView.setLayoutParams(param.params);

            // Giving the tag a click listener makes it clickable, so taps on it are handled there
            // and do nothing.
            adChoiceTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            // An AdChoices failure is only logged; the rest of the banner is still filled and
            // marked ready.
            try {
                // 52 dp in pixels; with a density of 2.0 the icon gets 104 px, aligned to the
                // bottom of the banner.
                int adTagWidth = (int) (52 * AdSize.density);
                RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(adTagWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                AdChoicesView choicesView = new AdChoicesView(AppStart.mApp, nativeBannerAd, true);
                bannerView.addView(choicesView, bottomParams);
            } catch (Exception e) {
                DLog.e(e);
            }

            // Set the Text.
            String interstitialAdCallToAction = nativeBannerAd.getAdCallToAction();
            String adTitle = nativeBannerAd.getAdvertiserName();
            String adSocialContext = nativeBannerAd.getAdSocialContext();
            nativeBannerAd.getAdIcon();

            actionTextView.setText(interstitialAdCallToAction);
            titleTextView.setText(adTitle);
            descTextView.setText(adSocialContext);

            if (SystemUtils.isPad()) {
                // On tablets the call-to-action button is widened to six ems.
                actionTextView.setEms(6);
            }

            // Only the ad layout area and the call-to-action button are registered as clickable;
            // the icon is passed separately as the ad's icon view.
            ArrayList<View> clickableViews = new ArrayList<>(2);
            clickableViews.add(layoutView);
            clickableViews.add(actionTextView);

            nativeBannerAd.registerViewForInteraction(bannerView, iconImageView, clickableViews);

            // After registration the ad gets a fresh listener with the same behaviour, replacing
            // the cached nativeListener for this ad.
            nativeBannerAd.setAdListener(createAdListener());
        } catch (Exception e1) {
            DLog.e("updateAdView error", e1);
        }
        // Reached whether or not filling the view threw; only a missing ad or inflater keeps ready
        // from being set here.
        loading = false;
        ready = true;
    }
}
