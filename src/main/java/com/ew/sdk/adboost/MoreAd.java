/*
 * A process-wide singleton for the "more" ad page, built on first getInstance, and it begins
 * loading with the application context. Adapter events go to the AdListener when one is set; on
 * close the adapter is destroyed before the listener is told. show delegates to the adapter and
 * logs any exception. hasMore combines two availability checks.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.AdAdapterListener;
import com.ew.sdk.adboost.adapter.MoreAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;

/**
 * 更多游戏广告
 */
public class MoreAd implements Ad {

    public final MoreAdapter moreAdapter = new MoreAdapter();

    public AdListener adListener;

    private MoreAd() {
        // The first getInstance call starts the load.
        loadAd();
    }

    public static MoreAd getInstance() {
        return SingletonHolder.get();
    }

    @Override
    public void destroy() {
        try {
            if (moreAdapter != null) {
                moreAdapter.onDestroy();
            }
        } catch (Exception e) {
            DLog.e("more destory e", e);
        }
    }

    @Override
    public String getPlacementId() {
        return "more";
    }

    public boolean hasMore() {
        // True only when DataAdapter has a self ad for "more" and MoreAdapter also reports one.
        // The DataAdapter check always runs first.
        boolean selfMore = DataAdapter.hasSelfAd("more", null);
        return selfMore && MoreAdapter.hasMore();
    }

    @Override
    public void loadAd() {
        moreAdapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdClicked(AdAdapter adapter) {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdClose(AdAdapter adapter) {
                // The adapter is torn down before onAdClosed is delivered.
                destroy();
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdError(AdAdapter adapter, AdError error) {
                if (adListener != null && error != null) {
                    // Sends error.toString(), not getErrorMessage() as the other ad types do, so
                    // listeners get different text for this ad.
                    adListener.onAdError(error.toString());
                }
            }

            @Override
            public void onAdLoaded(AdAdapter adapter) {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
        moreAdapter.loadMoreAd(AppStart.mApp);
    }

    public void show() {
        // Exceptions from the adapter are logged and swallowed.
        try {
            if (moreAdapter != null) {
                moreAdapter.show();
            }
        } catch (Exception e) {
            DLog.e("more show e", e);
        }
    }

    public static class SingletonHolder {
        public static final MoreAd instance = new MoreAd();

        public static MoreAd get() {
            return instance;
        }
    }
}
