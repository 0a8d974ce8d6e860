/*
 * A process-wide singleton for the exit-prompt ad. The holder class builds it on the first
 * getInstance call, and the constructor starts loading with the application context. Adapter
 * events, including the two prompt buttons, go to the ExitListener when one is set. show passes
 * the request to the adapter and logs any exception instead of throwing it.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.ExitAdapter;
import com.ew.sdk.adboost.adapter.ExitAdapterListener;
import com.ew.sdk.adboost.listener.ExitListener;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;

/**
 * 退出广告
 */
public class ExitAd implements Ad {

    public final ExitAdapter exitAdapter = new ExitAdapter();

    public ExitListener adListener;

    public boolean hasShowExit;

    private ExitAd() {
        // Loading starts at construction, so the first getInstance call triggers a request.
        // adListener is read when each callback fires, so a listener set after getInstance still
        // gets later events.
        loadAd();
    }

    public static ExitAd getInstance() {
        return SingletonHolder.get();
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getPlacementId() {
        return "interstitial";
    }

    @Override
    public void loadAd() {
        exitAdapter.setExitAdapterListener(new ExitAdapterListener() {
            @Override
            public void onAdClicked(AdAdapter adapter) {
                if (null != adListener) {
                    adListener.onAdClicked();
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
                super.onAdLoaded(adapter);
                if (null != adListener) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onExitClicked(AdAdapter adapter) {
                if (null != adListener) {
                    adListener.onExit();
                }
            }

            @Override
            public void onNoClicked(AdAdapter adapter) {
                if (null != adListener) {
                    adListener.onNo();
                }
            }
        });
        exitAdapter.loadExitAd(AppStart.mApp);
    }

    public void setAdListener(ExitListener listener) {
        this.adListener = listener;
    }

    public void show() {
        // Exceptions from the adapter are logged and swallowed, so the caller's flow carries on.
        try {
            if (exitAdapter != null) {
                exitAdapter.show();
            }
        } catch (Exception e) {
            DLog.e("Interstitial show e", e);
        }
    }

    /**
     * Class initialization of the holder runs once, the first time get is called, so exactly one
     * instance is created without explicit locking.
     */
    public static class SingletonHolder {
        public static final ExitAd instance = new ExitAd();

        public static ExitAd get() {
            return instance;
        }
    }
}
