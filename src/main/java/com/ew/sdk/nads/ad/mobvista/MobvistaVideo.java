/*
 * Adapts a Mintegral reward video handler to the framework's video adapter. loadAd parses the unit
 * id the same way as the interstitial and initialises the SDK if needed. It then sets a global
 * Mintegral flag, registers a connectivity receiver once, and builds a new handler for the current
 * activity. show clears ready before playing, and the close callback decides whether to grant a
 * reward before reporting the close. isReady returns only the flag kept by these callbacks.
 */
package com.ew.sdk.nads.ad.mobvista;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.DLog;
import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.mintegral.msdk.videocommon.download.NetStateOnReceive;

public class MobvistaVideo extends VideoAdAdapter {
    public MTGRewardVideoHandler rewardHandler;
    public NetStateOnReceive netStateReceiver;
    public String unitId;

    @Override
    public String getName() {
        return "mobvista";
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        adId = adData.adId;
        // A malformed id is only logged and the method returns, so adsListener gets no error and
        // no onAdInit.
        if (!TextUtils.isEmpty(adId)) {
            // the unit id is the third part of "<x>_<y>_<unitId>"
            String[] values = adId.split("_");
            if (values.length != 3) {
                DLog.e("" + adId);
                return;
            }
            unitId = values[2];
        }
        adsListener.onAdInit(adData);
        if (!MobvistaSDK.ironMobvistaInitialized) MobvistaSDK.initAd();
        try {
            // This global SDK constant is set again before every load.
            MIntegralConstans.IS_DOWANLOAD_FINSH_PLAY = true;

            // The receiver is created and registered on the application context only on the first
            // load of this instance. It listens for connectivity changes.
            if (netStateReceiver == null) {
                netStateReceiver = new NetStateOnReceive();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                AppStart.mApp.registerReceiver(netStateReceiver, filter);
            }

            // A new handler replaces any earlier one on each load.
            rewardHandler = new MTGRewardVideoHandler(BaseAgent.currentActivity, unitId);
            rewardHandler.setRewardVideoListener(createRewardListener());
            rewardHandler.load();
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }

    @Override
    public void show(String page) {
        if (rewardHandler != null) {
            adData.page = page;
            // ready is cleared as soon as show is requested, so isReady returns false from then
            // on, even if playback later fails.
            ready = false;
            // When no reward id is configured, the show call passes a fixed reward name and
            // amount. Otherwise only the configured id is passed.
            if (TextUtils.isEmpty(Constant.mobvistaRewardID)) {
                rewardHandler.show("Virtual Item", "1");
            } else {
                rewardHandler.show(Constant.mobvistaRewardID);
            }
        }
    }

    private RewardVideoListener createRewardListener() {
        return new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String s) {
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onLoadSuccess(String s) {
                if (DLog.isDebug()) {
                    DLog.d("MobvistaVideo_onLoadSuccess");
                }
            }

            @Override
            public void onVideoLoadFail(String s) {
                ready = false;
                loading = false;
                adsListener.onAdNoFound(adData);
            }

            @Override
            public void onShowFail(String s) {
                loading = false;
                ready = false;
                adsListener.onAdError(adData, s, null);
            }

            @Override
            public void onAdShow() {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onAdClose(boolean b, String s, float v) {
                // b: the video was played to its end.
                if (needRewarded && b) {
                    adsListener.onRewarded(adData);
                }
                adsListener.onAdClosed(adData);
                // Both flags are cleared after the close is reported, so a new loadAd is needed
                // before isReady turns true again.
                loading = false;
                ready = false;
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

            @Override
            public void onVideoAdClicked(String s) {
                adsListener.onAdClicked(adData);
            }
        };
    }

}
