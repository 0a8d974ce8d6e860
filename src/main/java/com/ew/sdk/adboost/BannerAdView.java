/*
 * A RelativeLayout that hosts one banner, centered at the bottom. loadAd gives the BannerAdapter
 * the current adSize and a listener, then starts the request. When a view arrives it replaces any
 * earlier child, is sized from adSize, and sets isReady. Click, error and load events go to
 * adListener when one is set. Call setAdSize before loadAd, because the size is read both when
 * loading starts and when the view arrives.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.AdAdapterListener;
import com.ew.sdk.adboost.adapter.BannerAdapter;
import com.ew.sdk.adboost.listener.AdListener;

/**
 * Banner广告，代码方式创建
 */
public class BannerAdView extends RelativeLayout implements Ad {

    public final BannerAdapter bannerAdapter = new BannerAdapter();
    public AdSize adSize = AdSize.SMART_BANNER;

    public AdListener adListener;

    public View view;

    /**
     * True only from a successful onAdLoaded until the next loadAd or error.
     */
    public boolean isReady;

    public BannerAdView(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void destroy() {
        removeAllViews();
        view = null;
    }

    @Override
    public String getPlacementId() {
        return "banner";
    }

    public boolean isReady() {
        return isReady;
    }

    @Override
    public void loadAd() {
        // Cleared first so isReady stays false while the new request is in flight.
        isReady = false;
        bannerAdapter.setAdSize(adSize);
        bannerAdapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdClicked(AdAdapter adapter) {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdError(AdAdapter adapter, AdError error) {
                isReady = false;
                if (adListener != null && error != null) {
                    adListener.onAdError(error.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(AdAdapter adapter, View view) {
                // With SMART_BANNER the width is -1, which equals LayoutParams.MATCH_PARENT, and
                // the height comes from the adaptive banner rule.
                int width = adSize.getWidthInPixels(getContext());
                int height = adSize.getHeightInPixels(getContext());
                BannerAdView.this.view = view;
                // Earlier banners are removed so only the latest view is shown.
                removeAllViews();
                addView(BannerAdView.this.view, new ViewGroup.LayoutParams(width, height));
                isReady = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
        bannerAdapter.loadBannerAd(getContext());
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void showAd() {
        if (bannerAdapter != null) {
            bannerAdapter.showAd();
        }
    }
}
