/*
 * Adapts a Mintegral interstitial video handler to the framework's interstitial adapter. loadAd
 * takes the unit id from the configured ad id, initialises the Mobvista SDK if needed, then builds
 * a handler for the current activity and starts a load. The handler's listener updates the
 * inherited ready and loading flags and forwards each event to adsListener. isReady asks the
 * handler directly, and show does nothing until loadAd has created a handler.
 */
package com.ew.sdk.nads.ad.mobvista;

import android.text.TextUtils;

import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.DLog;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

public class MobvistaInterstitial extends InterstitialAdAdapter {
    public MTGInterstitialVideoHandler interstitialHandler;
    public String unitId;

    @Override
    public String getName() {
        return "mobvista";
    }

    @Override
    public boolean isReady() {
        return interstitialHandler != null && interstitialHandler.isReady();
    }

    @Override
    public void loadAd() {
        try {
            adId = adData.adId;
            // With an empty ad id, parsing is skipped and unitId keeps its earlier value, which is
            // null on the first call.
            if (!TextUtils.isEmpty(adId)) {
                // the unit id is the third part of "<x>_<y>_<unitId>"
                String[] values = adId.split("_");
                // "a_b_123" splits into three parts and gives unitId "123". "a_123" gives two
                // parts, so the raw id is reported as an error and onAdInit is never sent.
                if (values.length != 3) {
                    adsListener.onAdError(adData, "" + adId, null);
                    return;
                }
                unitId = values[2];
            }
            adsListener.onAdInit(adData);
            // The SDK is initialised only while its shared flag says it has not been yet.
            if (!MobvistaSDK.ironMobvistaInitialized) MobvistaSDK.initAd();

            loadInterstitial();
        } catch (Exception e) {
            DLog.e("loadAd error", e);
            loading = false;
            adsListener.onAdError(adData, "loadAd error", e);
        }
    }

    @Override
    public void show(String page) {
        if (interstitialHandler != null) {
            adData.page = page;
            interstitialHandler.show();
        }
    }

    private void loadInterstitial() {
        // Each load replaces the earlier handler and its listener with new ones.
        interstitialHandler = new MTGInterstitialVideoHandler(BaseAgent.currentActivity, unitId);
        interstitialHandler.setInterstitialVideoListener(createVideoListener());
        interstitialHandler.load();
        // This fires once the load has been requested, not when it finishes.
        adsListener.onAdStartLoad(adData);
    }

    private InterstitialVideoListener createVideoListener() {
        return new InterstitialVideoListener() {
            @Override
            public void onVideoLoadSuccess(String s) {
                // Readiness is reported from the video-loaded callback. onLoadSuccess only logs.
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onLoadSuccess(String s) {
                if (DLog.isDebug()) {
                    DLog.d("MobvistaInterstitialVideo_onLoadSuccess");
                }
            }

            @Override
            public void onVideoLoadFail(String s) {
                ready = false;
                loading = false;
                // A failed load is reported as no fill, not as an error.
                adsListener.onAdNoFound(adData);
            }

            @Override
            public void onAdShow() {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onAdClose(boolean b) {
                ready = false;
                loading = false;
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onShowFail(String s) {
                loading = false;
                ready = false;
                adsListener.onAdError(adData, s, null);
            }

            @Override
            public void onVideoAdClicked(String s) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onVideoComplete(String s) {
                if (DLog.isDebug()) {
                    DLog.d("MobvistaVideo_onVideoComplete");
                }
            }

            @Override
            public void onEndcardShow(String s) {
                if (DLog.isDebug()) {
                    DLog.d("MobvistaVideo_onEndcardShow");
                }
            }
        };
    }

}
