/*
 * Adapts a Tapjoy placement to the shared InterstitialAdAdapter contract. loadAd requires a
 * connected Tapjoy SDK and a non-empty adId, and takes the placement name from the part after
 * "||". requestPlacement then builds the TJPlacement once, attaching content and video listeners,
 * and requests content on every load. The listeners drive the inherited loading and ready flags:
 * content counts as loaded only when onContentReady confirms it. show plays the content, and
 * onResume and onPause forward activity start and stop to Tapjoy.
 */
package com.ew.sdk.nads.ad.tapjoy;

import android.text.TextUtils;

import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.DLog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

public class TapjoyInterstitial extends InterstitialAdAdapter {

    /**
     * Created on the first successful request and reused for all later loads; isReady and show
     * both need it non-null.
     */
    public TJPlacement placement;

    /**
     * Tapjoy placement名称，取自adId中"||"之后的部分
     */
    public String placementName="";

    @Override
    public String getName() {
        return "tapjoy";
    }

    /**
     * @return 广告状态
     */
    @Override
    public boolean isReady() {
        // Both conditions must hold: a placement exists and onContentReady has confirmed
        // downloaded content. The flag is cleared again on dismiss, request failure or a creation
        // error.
        if (placement != null && ready) {
            return true;
        }
        return false;
    }

    /**
     * 加载广告
     */
    @Override
    public void loadAd() {

        // When Tapjoy is not connected, the load fails at once with an error and
        // TapjoySDK.initAd() is called. A later loadAd is needed to actually request content.
        if (!Tapjoy.isConnected()) {
            adsListener.onAdError(adData, "TapjoySDK not init", null);
            TapjoySDK.initAd();
            loading = false;
            return;

        }

        adId = adData.adId;
        if (TextUtils.isEmpty(adId)) {
            loading = false;
            adsListener.onAdError(adData, "TapjoyInterstitial adData.adId is empty", null);
            return;
        }

        // split takes a regex, so the pipes are escaped to match a literal "||". For example,
        // "tj||Interstitial" yields "Interstitial". An id without "||" leaves placementName at its
        // previous value, which is initially the empty string.
        String[] str = adId.split("\\|\\|");

        if (str.length >= 2) {
            placementName = str[1];
        }

        requestPlacement();

    }

    /**
     * 展示广告
     *
     * @param page 自定义参数，用于区分展示广告的页面
     */
    @Override
    public void show(String page) {
        try {
            // Without a placement, show does nothing and reports nothing. ready is not cleared
            // here; only onContentDismiss, a failure or a creation error clear it.
            if (placement != null) {
                adData.page = page;
                placement.showContent();
                if (DLog.isDebug()) {
                    DLog.d("TapjoyInterstitial show");
                }
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "show error!", e);
        }

    }

    @Override
    public void onResume() {
        try {
            // onResume and onPause forward the current activity's start and stop to Tapjoy;
            // exceptions are only logged.
            Tapjoy.onActivityStart(BaseAgent.currentActivity);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    @Override
    public void onPause() {
        try {
            Tapjoy.onActivityStop(BaseAgent.currentActivity);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * 使用placementName获取placement并请求内容。
     */
    private void requestPlacement() {
        try {
            // The current activity is handed to Tapjoy on every request, not only when the
            // placement is first created.
            Tapjoy.setActivity(BaseAgent.currentActivity);
            // The placement and its listeners are built only once. Later loads go straight to
            // requestContent, so a placementName taken from a later adId is not used.
            if (placement == null) {
                if (DLog.isDebug()) {
                    DLog.d("TapjoyInterstitial getPlacement --" + placementName);
                }
                try {
                    placement = Tapjoy.getPlacement(placementName, new TJPlacementListener() {

                        /**
                         * 当广告被关闭时触发
                         * @param tjPlacement 在其上发生事件的TJPlacement
                         */
                        @Override
                        public void onContentDismiss(TJPlacement tjPlacement) {
                            // Dismissal clears ready, so isReady is false until the next load's
                            // content is ready.
                            ready = false;
                            adsListener.onAdClosed(adData);
                        }

                        /**
                         * 当内容可用并准备好显示时触发。
                         * @param tjPlacement 在其上发生事件的TJPlacement
                         */
                        @Override
                        public void onContentReady(TJPlacement tjPlacement) {
                            // loading ends here either way. ready and success are set only if the
                            // placement reports its content ready; otherwise nothing is reported
                            // to the listener.
                            loading = false;

                            if (tjPlacement.isContentReady()) {
                                ready = true;
                                if (DLog.isDebug()) {
                                    DLog.d("TapjoyInterstitial ad download finished!!");
                                }
                                adsListener.onAdLoadSucceeded(adData);
                            } else {
                                if (DLog.isDebug()) {
                                    DLog.d("TapjoyInterstitial ad not download finished!!");
                                }
                            }
                        }

                        @Override
                        public void onContentShow(TJPlacement tjPlacement) {
                            adsListener.onAdShow(adData);
                        }

                        @Override
                        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
                            DLog.d("TapjoyInterstitial_onPurchaseRequest");
                        }

                        @Override
                        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                            if (DLog.isDebug()) {
                                DLog.d("TapjoyInterstitial onRequestFailure!");
                            }
                            // A failure clears both flags and includes Tapjoy's code and message
                            // in the error when an error object is present.
                            loading = false;
                            ready = false;
                            if (tjError != null) {
                                adsListener.onAdError(adData, "error code =" + tjError.code + ",msg=" + tjError.message, null);
                            } else {
                                adsListener.onAdError(adData, "error", null);
                            }
                        }

                        /**
                         * 请求成功时触发
                         * @param tjPlacement 在其上发生事件的TJPlacement
                         */
                        @Override
                        public void onRequestSuccess(TJPlacement tjPlacement) {
                            // Available content is reported loaded by onContentReady; only no
                            // content ends in onAdNoFound.
                            if (tjPlacement.isContentAvailable()) {//content  可用
                                if (DLog.isDebug()) {
                                    DLog.d("TapjoyInterstitial has ad but not download finished!");
                                }
                            } else {//unavailable  不可用
                                if (DLog.isDebug()) {
                                    DLog.d("TapjoyInterstitial has no ad!");
                                }
                                // Only the no-content path clears loading here; ready is left
                                // unchanged.
                                loading = false;
                                adsListener.onAdNoFound(adData);
                            }
                        }

                        @Override
                        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                            DLog.d("TapjoyInterstitial_onRewardRequest");
                        }

                    });
                } catch (Exception e) {
                    loading = false;
                    ready = false;
                    adsListener.onAdError(adData, "TapjoyInterstitial create Placement error!", e);
                    return;
                }
                // Reached only when getPlacement did not throw, because the catch above returns.
                placement.setVideoListener(createVideoListener());
            }

            // Content is requested before onAdStartLoad is reported. If requestContent throws,
            // onAdStartLoad is never sent and the outer catch reports the error instead.
            placement.requestContent();
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            loading = false;
            ready = false;
            adsListener.onAdError(adData, "TapjoyInterstitial load ad Error!", e);
        }

    }

    private TJPlacementVideoListener createVideoListener() {
        return new TJPlacementVideoListener() {
            /**
             * 当视频开始播放时触发。
             *
             * @param tjPlacement 在广告上发生事件
             */
            @Override
            public void onVideoStart(TJPlacement tjPlacement) {
            }

            /**
             * 当发生视频错误时触发。
             *
             * @param tjPlacement 此placement对象报告了错误。
             * @param s           错误信息。
             */
            @Override
            public void onVideoError(TJPlacement tjPlacement, String s) {
                // A video error reports onAdError but leaves loading and ready as they were.
                adsListener.onAdError(adData, s, null);
            }

            /**
             * 当视频内容完整播放时触发。
             *
             * @param tjPlacement 在这个placement事件上已完成视频
             */
            @Override
            public void onVideoComplete(TJPlacement tjPlacement) {
                // Full playback is reported as onAdViewEnd; video start sends no event.
                adsListener.onAdViewEnd(adData);
            }
        };
    }

}
