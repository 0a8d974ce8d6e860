/*
 * Adapts the SEN play-icon ad to the shared PlayIconAdapter contract. loadAd checks that SenSDK
 * has finished initializing, registers a callback listener and asks SEN to prepare the placement.
 * The listener's callbacks then set the inherited loading and ready flags and forward each event
 * to adsListener. The placement ID is derived from adData.adId through SenSDK.getSenPlacementId
 * each time it is needed. show and hidePlayIconAd draw into and remove from the FrameLayout held
 * by the PlayIconManager singleton, so nothing is displayed while that layout is null.
 */
package com.ew.sdk.nads.ad.sen;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ew.sdk.nads.ad.PlayIconAdapter;
import com.ew.sdk.nads.manager.PlayIconManager;
import com.ew.sdk.utils.DLog;
import com.sen.sdk.listener.PlayIconAdListener;
import com.sen.sdk.model.SENError;
import com.sen.sdk.sen.SEN;

public class SenPlayIcon extends PlayIconAdapter {

    @Override
    public String getName() {
        return "sen";
    }

    /**
     * 检查Placement ID的广告是否可用。SDK返回不可用时返回false，其余情况返回true。
     */
    @Override
    public boolean isReady() {
        // An adId without a usable underscore yields a null ID, and that null is still passed to
        // SEN's availability check.
        String placementId = SenSDK.getSenPlacementId(adData.adId);
        try {
            if (!SEN.isPlayIconAdAvailable(placementId)) {
                DLog.d("SenPlayIcon_isPlayIconAdAvailable -> false!");
                return false;
            }
        } catch (Exception e) {
            DLog.e(e);
        }
        return true;
    }

    /**
     * 加载广告
     */
    @Override
    public void loadAd() {
        // SenSDK.isInitAd only turns true inside the init success callback, so a load made before
        // then reports an error at once instead of waiting.
        if (!SenSDK.isInitAd) {
            loading = false;
            ready = false;
            adsListener.onAdError(adData, "senError: SenSdk is Uninitialized completion return!!!", null);
            return;
        }

        String placementId = SenSDK.getSenPlacementId(adData.adId);
        try {
            // onAdStartLoad is reported before the SEN calls. If either SEN call throws, loading
            // is cleared and the exception is only logged, with no onAdError sent. A new listener
            // object is created on every load.
            adsListener.onAdStartLoad(adData);
            SEN.setPlayIconOfferListener(createAdListener());
            SEN.preparePlayIconAd(placementId);
        } catch (Exception e) {
            loading = false;
            DLog.e(e);
        }
    }

    /**
     * 展示广告
     */
    @Override
    public void show(Activity activity,
                     int alignType,
                     int backgroundColor,
                     int borderColor,
                     int width,
                     int height,
                     int radius,
                     int padding,
                     String page) {
        String placementId = SenSDK.getSenPlacementId(adData.adId);
        // A null ID ends show without any listener call.
        if (placementId == null) {
            return;
        }
        try {
            // The container is shared state owned by PlayIconManager; when it is null the icon is
            // not shown and only a debug line is logged.
            FrameLayout frameLayout = PlayIconManager.getInstance().mFrameLayout;
            if (frameLayout != null) {
                SEN.showPlayIconAd(activity,
                        placementId,
                        frameLayout, alignType,
                        backgroundColor,
                        borderColor,
                        width,
                        height,
                        radius,
                        padding);
            } else {
                DLog.d("SenPlayIcon_showAd mFrameLayout is null !!");
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * 隐藏PlayIconAd
     */
    @Override
    public void hidePlayIconAd(Activity activity) {
        String placementId = SenSDK.getSenPlacementId(adData.adId);
        if (placementId == null) {
            return;
        }
        try {
            // The shared container is looked up again here rather than kept from the show call.
            FrameLayout frameLayout = PlayIconManager.getInstance().mFrameLayout;
            if (frameLayout != null) {
                SEN.hidePlayIconAd(placementId, activity, frameLayout);
            } else {
                DLog.d("SenPlayIcon_hidePlayIconAd mFrameLayout is null !!");
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * 广告回调监听
     */
    private PlayIconAdListener createAdListener() {
        return new PlayIconAdListener() {

            /**
             * @param placementId 广告位ID
             * @param hasAd 是否有广告
             * @param error 错误对象
             */
            @Override
            public void onPlayIconAdAvailabilityChanged(String placementId, boolean hasAd, SENError error) {
                // Every availability change ends loading. If hasAd is true, the adapter is marked
                // ready and success is reported. Otherwise ready is cleared and error code 509 is
                // reported as onAdNoFound. Any other failure, including a null error, is only
                // logged with no listener call.
                loading = false;
                if (hasAd) {
                    ready = true;
                    adsListener.onAdLoadSucceeded(adData);
                } else {
                    ready = false;
                    if (error != null) {
                        if (error.getErrorCode() == 509) {
                            adsListener.onAdNoFound(adData);
                            return;
                        }
                    }
                    DLog.d("SenVideo_available: -> false!ad: " + error);
                }
            }

            /**
             * 当Placement ID的广告显示时调用
             */
            @Override
            public void onPlayIconAdDisplayed(String placementId) {
                // Display clears the inherited ready flag; isReady in this class asks SEN directly
                // and does not read that flag.
                loading = false;
                ready = false;
                adsListener.onAdShow(adData);
            }


            /**
             * 当Placement ID的广告显示失败时调用。
             *
             * @param error 错误对象
             */
            @Override
            public void onPlayIconAdDisplayFailed(String placementId, SENError error) {
                loading = false;
                ready = false;
                adsListener.onAdError(adData, "senError: " + error,null);
            }


            /**
             * 当广告被点击的时候调用这个方法。
             */
            @Override
            public void onPlayIconAdClicked(String placementId, String url) {
                // A click clears loading but leaves ready as it was.
                loading = false;
                adsListener.onAdClicked(adData);
            }

            /**
             * 当Placement ID的广告隐藏时调用。
             */
            @Override
            public void onPlayIconAdHided(String placementId) {
                // Hiding reports onAdClosed and leaves loading and ready untouched.
                adsListener.onAdClosed(adData);
            }
        };
    }

}
