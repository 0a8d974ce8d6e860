/*
 * Adapts the SEN rewarded video ad to the shared VideoAdAdapter contract. loadAd refuses to run
 * until SenSDK reports a finished init, then registers a new listener and asks SEN to prepare the
 * placement. The listener's callbacks update the inherited loading and ready flags and translate
 * SEN events (availability, open, start, reward, click, close, show failure) into adsListener
 * calls. show stores the page on adData and asks SEN to play the placement derived from
 * adData.adId.
 */
package com.ew.sdk.nads.ad.sen;

import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.ew.sdk.utils.DLog;
import com.sen.sdk.listener.RewardedAdListener;
import com.sen.sdk.model.SENError;
import com.sen.sdk.sen.SEN;

public class SenVideo extends VideoAdAdapter {
    @Override
    public String getName() {
        return "sen";
    }

    /**
     * 检查Placement ID的广告是否可用。SDK返回不可用时返回false，其余情况返回true。
     */
    @Override
    public boolean isReady() {
        // A null ID from an adId without a usable underscore is still passed to SEN's availability
        // check.
        String placementId = SenSDK.getSenPlacementId(adData.adId);
        try {
            if (!SEN.isRewardedAdAvailable(placementId)) {
                DLog.d("SenVideo_isRewardedAdAvailable -> false!");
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
        // The SenSDK.isInitAd flag only becomes true from the init success callback, so a load
        // attempted earlier fails immediately with an error.
        if (!SenSDK.isInitAd) {
            loading = false;
            ready = false;
            adsListener.onAdError(adData, "senError: SenSdk is Uninitialized completion return!!!", null);
            return;
        }

        String placementId = SenSDK.getSenPlacementId(adData.adId);
        try {
            // onAdStartLoad is sent first. If the SDK calls throw, loading is cleared and the
            // error reported.
            adsListener.onAdStartLoad(adData);
            // A fresh listener is created on each load and set on SEN before prepareRewardedAd is
            // called.
            SEN.setRewardedAdListener(createRewardedListener());
            SEN.prepareRewardedAd(placementId);
        } catch (Exception e) {
            loading = false;
            DLog.e(e);
            adsListener.onAdError(adData, "senError: " + e.getMessage(), e);
        }
    }

    /**
     * 展示广告
     *
     * @param page 展示广告的页面
     */
    @Override
    public void show(String page) {
        // The page is stored before showing so that every later callback reporting adData carries
        // it.
        adData.page = page;
        try {
            String placementId = SenSDK.getSenPlacementId(adData.adId);
            // A null placement ID is passed to the SDK. An exception is reported as an error.
            SEN.showRewardedAd(placementId);
        } catch (Exception e) {
            DLog.e(e);
            adsListener.onAdError(adData, "senError: " + e.getMessage(), e);
        }
    }

    /**
     * 视频回调监听
     */
    private RewardedAdListener createRewardedListener() {

        return new RewardedAdListener() {
            /**
             * @param placementId 广告位ID
             * @param hasAd       是否有广告
             * @param error       错误对象
             */
            @Override
            public void onRewardedAdAvailabilityChanged(String placementId, boolean hasAd, SENError error) {
                // Any availability change ends loading. If hasAd is true, the adapter is marked
                // ready and success is reported. Otherwise ready is cleared and error code 509
                // becomes onAdNoFound. Every other failure, including a null error, is only
                // logged, so no listener hears about it.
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
             *
             * @param placementId 广告位ID
             */
            @Override
            public void onRewardedAdOpened(String placementId) {
                // Opening clears ready and reports onAdShow; isReady here queries SEN and does not
                // read the flag.
                loading = false;
                ready = false;
                adsListener.onAdShow(adData);
            }

            /**
             * 当Placement ID的广告关闭时调用。
             *
             * @param placementId 广告位ID
             */
            @Override
            public void onRewardedAdClosed(String placementId) {
                // Closing only reports onAdClosed and changes no flags.
                adsListener.onAdClosed(adData);
            }


            /**
             * 当Placement ID的广告开始播放时调用。
             *
             * @param placementId 广告位ID
             */
            @Override
            public void onRewardedAdStarted(String placementId) {
                // Playback start is reported separately as onAdView, after onAdShow from the open
                // callback.
                adsListener.onAdView(adData);
            }


            /**
             * 用户获得奖励时调用。
             *
             * @param placementId 广告ID
             */
            @Override
            public void onRewardedAdRewarded(String placementId, String userId, String juice, String quantity) {
                // The user, juice and quantity values from SEN are not forwarded; only onRewarded
                // with adData is reported.
                adsListener.onRewarded(adData);
            }

            // The end of playback triggers nothing; closing is reported through onRewardedAdClosed
            // instead.
            @Override
            public void onRewardedAdEnded(String id) {
            }

            /**
             * 当Placement ID的广告显示失败时调用。
             *
             * @param placementId 广告ID
             * @param senError    错误对象
             */
            @Override
            public void onRewardedAdShowFailed(String placementId, SENError senError) {
                // A show failure clears both flags and reports the SEN error text through
                // onAdError.
                loading = false;
                ready = false;
                adsListener.onAdError(adData, "senError: " + senError,null);
            }

            /**
             * 当广告被点击的时候调用这个方法。
             *
             * @param placementId 广告ID
             */
            @Override
            public void onRewardedAdClicked(String placementId, String url) {
                // A click is forwarded without touching loading or ready.
                adsListener.onAdClicked(adData);
            }

        };
    }

}
