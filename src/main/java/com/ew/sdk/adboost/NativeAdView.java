/*
 * A 320x250 dp container for a native ad. loadAd sets a listener on the NativeAdapter and starts
 * the request. Each loaded view is appended, and load, click and error events go to adListener.
 * Every time the window becomes visible, onAdShow is reported.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.AdAdapterListener;
import com.ew.sdk.adboost.adapter.NativeAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.DeviceUtil;

/**
 * 原生广告广告，代码方式创建
 */
public class NativeAdView extends RelativeLayout implements Ad {

    public final NativeAdapter nativeAdapter = new NativeAdapter();
    public AdListener adListener;

    public NativeAdView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
                DeviceUtil.dip2px(context, 320),
                DeviceUtil.dip2px(context, 250)));
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getPlacementId() {
        return "native";
    }

    @Override
    public void loadAd() {
        nativeAdapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdClicked(AdAdapter adapter) {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdError(AdAdapter adapter, AdError error) {
                if (adListener != null) {
                    adListener.onAdError(error.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(AdAdapter adapter, View view) {
                // Earlier children are not removed, so each successful load adds another view.
                addView(view);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
        // Unlike the other ad types, the load is started without passing a context.
        nativeAdapter.loadNativeAd();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Fires each time the window turns visible, so one ad can report onAdShow several times.
        // Listener exceptions are logged.
        if (visibility == View.VISIBLE) {
            try {
                if (adListener != null) {
                    adListener.onAdShow();
                }
            } catch (Exception e) {
                DLog.e(e);
            }
        }
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void showAd() {
        // Only delegates to the adapter; the view itself is added when the load succeeds.
        if (nativeAdapter != null) {
            nativeAdapter.showAd();
        }
    }
}
