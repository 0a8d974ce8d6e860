/*
 * A process-wide singleton for the interstitial ad. The holder class builds it on the first
 * getInstance call, and the constructor starts loading with the application context. Adapter
 * events go to the AdListener when one is set. On close the adapter is destroyed before the
 * listener hears about it. show passes a placement through and logs any exception.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.AdAdapterListener;
import com.ew.sdk.adboost.adapter.InterstitialAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;

/**
 * 插屏广告
 */
public class InterstitialAd implements Ad {

    public final InterstitialAdapter interstitialAdapter = new InterstitialAdapter();
    public AdListener adListener;

    private InterstitialAd() {
        // Loading begins as soon as the singleton is first requested.
        loadAd();
    }

    public static InterstitialAd getInstance() {
        return SingletonHolder.get();
    }

    /**
     * A static check, so calling it does not create the singleton or start a load.
     */
    public static boolean hasInterstitial(String placement) {
        return InterstitialAdapter.hasInterstitial(placement);
    }

    @Override
    public void destroy() {
        try {
            if (interstitialAdapter != null) {
                interstitialAdapter.onDestroy();
            }
        } catch (Exception e) {
            DLog.e("interstitial destory e", e);
        }
    }

    @Override
    public String getPlacementId() {
        return "interstitial";
    }

    @Override
    public void loadAd() {
        interstitialAdapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdClicked(AdAdapter adapter) {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdClose(AdAdapter adapter) {
                // The adapter is released before onAdClosed fires, so close handlers run after the
                // teardown.
                destroy();
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdError(AdAdapter adapter, AdError error) {
                if (adListener != null && error != null) {
                    adListener.onAdError(error.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(AdAdapter adapter) {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdShow(AdAdapter adapter) {
                if (adListener != null) {
                    adListener.onAdShow();
                }
            }
        });
        interstitialAdapter.loadInterstitialAd(AppStart.mApp);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * The placement is passed to the adapter unchanged; exceptions are logged, not thrown.
     */
    public void show(String placement) {
        try {
            if (interstitialAdapter != null) {
                interstitialAdapter.show(placement);
            }
        } catch (Exception e) {
            DLog.e("Interstitial show e", e);
        }
    }

    /**
     * Class initialization of the holder runs once, so a single instance is created lazily without
     * explicit locking.
     */
    public static class SingletonHolder {
        public static final InterstitialAd instance = new InterstitialAd();

        public static InterstitialAd get() {
            return instance;
        }
    }
}
