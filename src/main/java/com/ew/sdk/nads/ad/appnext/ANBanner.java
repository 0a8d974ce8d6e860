/*
 * Shows one Appnext native ad as a banner view and reports its load, click and impression events
 * to adsListener. loadAd builds the AppnextAPI and its listener once, then asks for one ad on each
 * call. The listener stores the returned list and sets the inherited ready and loading flags.
 * getBannerView builds a view from the first stored ad and clears ready, but the stored list is
 * kept. The click listener and adImpression both go through the shared api and appnextAd fields.
 */
package com.ew.sdk.nads.ad.appnext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.ew.sdk.R;
import com.ew.sdk.ads.common.BannerParam;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.ImgLoader;
import com.ew.sdk.utils.SystemUtils;

import java.util.ArrayList;

/**
 * Appnext 原生广告横幅实现
 */
public class ANBanner extends BannerAdAdapter {

    /**
     * Created only on the first loadAd and reused by later loads, adClick and adImpression.
     */
    public AppnextAPI api;
    /**
     * Holds the latest non-empty list from onAdsLoaded. Only element 0 is ever shown.
     */
    public ArrayList<AppnextAd> ads;

    /**
     * The ad last bound to bannerView. The click listener reads it when the click happens.
     */
    public AppnextAd appnextAd;
    /**
     * Rebuilt on each getBannerView call that finds an ad. Otherwise it keeps its previous value,
     * which is null before the first build.
     */
    public ViewGroup bannerView;

    @Override
    public String getName() {
        return "annative";
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        try {
            // The guard means the listener and onAdInit are set up once per instance. Each later
            // load only sends a new request.
            if (api == null) {
                api = new AppnextAPI(AppStart.mApp, adData.adId);
                AppnextNativeListener listener = createNativeListener();
                api.setAdListener(listener);

                adsListener.onAdInit(adData);
            }

            AppnextAdRequest adRequest = new AppnextAdRequest();
            // One ad is requested, which matches getFirstAd reading only the first entry.
            adRequest.setCount(1);
            adsListener.onAdStartLoad(adData);

            api.loadAds(adRequest);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }

    /**
     * 创建广告加载的回调
     */
    private AppnextNativeListener createNativeListener() {
        return new AppnextNativeListener() {
            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> ads) {
                // A null or empty list is reported as "no fill" rather than as a success.
                if (ads != null && ads.size() > 0) {
                    DLog.d("annative banner size: " + ads.size());

                    // The list is stored before onAdLoadSucceeded, so a caller that reacts to that
                    // event can already build the view.
                    setAds(ads);
                    ready = true;
                    loading = false;

                    adsListener.onAdLoadSucceeded(adData);
                } else {
                    ready = false;
                    loading = false;

                    adsListener.onAdError(adData, "no fill", null);
                }
            }

            @Override
            public void onError(String error) {
                ready = false;
                loading = false;

                adsListener.onAdError(adData, error, null);
            }
        };
    }

    /**
     * Returns the same list it stores. The callers here ignore the return value.
     */
    private ArrayList<AppnextAd> setAds(ArrayList<AppnextAd> ads) {
        this.ads = ads;

        return ads;
    }

    private AppnextAd getFirstAd() {
        // Returns null both when nothing has loaded yet and when the list is empty.
        if (ads == null || ads.size() == 0) {
            return null;
        }
        return ads.get(0);
    }

    @Override
    public View getBannerView() {
        inflateAdView();
        // ready is cleared even if inflation returned early or failed. A later getBannerView would
        // rebuild from the same stored ad.
        ready = false;

        return bannerView;
    }

    private void inflateAdView() {
        appnextAd = getFirstAd();
        if (appnextAd == null) return;

        try {
            Context context = AppStart.mApp;

            int layoutId = R.layout.ew_banner_fb;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // If there is no inflater, bannerView is left unchanged.
            if (inflater == null) return;

            // The view is inflated without a parent. The caller of getBannerView attaches it.
            bannerView = (ViewGroup) inflater.inflate(layoutId, null);

            ImageView adIconImageView = bannerView.findViewById(R.id.ew_adIconImageView);
            TextView adTitleTextView = bannerView.findViewById(R.id.ew_adTitleTextView);
            TextView adDescTextView = bannerView.findViewById(R.id.ew_adDescTextView);
            TextView adCtaButton = bannerView.findViewById(R.id.ew_installBtn);


            // The layout params read back from param are applied only after BannerParam.setParam
            // runs, so whatever that call sets on param takes effect on the icon and the banner.
            BannerParam param = new BannerParam();
            param.paramIcon = adIconImageView.getLayoutParams();
            param.adTitleTextView = adTitleTextView;
            param.adDescTextView = adDescTextView;
            BannerParam.setParam(param);

            adIconImageView.setLayoutParams(param.paramIcon);
            bannerView.setLayoutParams(param.params);


            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad is looked up when the click happens rather than being captured when
                    // the view is built.
                    if (getCurrentAd() != null) adClick(getCurrentAd());
                }
            });


            String adTitle = appnextAd.getAdTitle();
            String adBody = appnextAd.getAdDescription();
            String adIcon = appnextAd.getImageURL();
            String adCallToAction = appnextAd.getButtonText();

            adTitleTextView.setText(adTitle);
            adDescTextView.setText(adBody);
            adCtaButton.setText(adCallToAction);

            //平板上设置按钮文字宽度
            if (SystemUtils.isPad()) {
                // Fixes the button text width at 6 ems on tablets.
                adCtaButton.setEms(6);
            }

            ImgLoader.getInstance().loadImg(adIcon, adIconImageView);

            // The impression is sent to the SDK as soon as the view is built, before the caller
            // attaches it. No onAdShow is sent to adsListener here.
            adImpression(appnextAd);
        } catch (Exception e) {
            // Any failure while binding is logged, so bannerView may be left partly filled.
            DLog.e("updateAdView error", e);
        }
    }

    private AppnextAd getCurrentAd() {
        return this.appnextAd;
    }

    /**
     * 广告点击
     */
    @SuppressWarnings("Duplicates")
    public void adClick(AppnextAd adObj) {
        try {
            // If adClicked throws, onAdClicked is skipped and the error is only logged.
            api.adClicked(adObj);
            adsListener.onAdClicked(adData);
        } catch (Exception e) {
            DLog.e("adClick error", e);
        }
    }

    /**
     * 展示回调
     */
    @SuppressWarnings("Duplicates")
    public void adImpression(AppnextAd adObj) {
        try {
            // Only the SDK is told about the impression. adsListener gets no event here.
            api.adImpression(adObj);
        } catch (Exception e) {
            DLog.e("adImpression error", e);
        }
    }
}
