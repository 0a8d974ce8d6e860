/*
 * Holds process-wide SEN setup shared by the SEN adapters. initAd sets GDPR from the policy flag,
 * reads the app key from manifest meta-data and starts SEN. The config listener's callbacks then
 * record the outcome in isInitAd, which the adapters check before every load. getSenPlacementId
 * turns an internal adId into the SEN placement ID.
 */
package com.ew.sdk.nads.ad.sen;

import android.text.TextUtils;

import com.ew.sdk.nads.AdManager;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.DLog;
import com.sen.sdk.listener.ConfigInitializerListener;
import com.sen.sdk.sen.SEN;

public class SenSDK {

    /**
     * Set true only by onInitSuccess and cleared by onInitFailed or an init exception. initAd
     * skips its work only once this is true, so calls made while init is still pending start SEN
     * again.
     */
    public static boolean isInitAd;           //用于检测广告SDK是否初始化，一般不需要重复初始化SDK
    public static String appKey;              //从应用meta-data读取的app key

    public static void initAd() {
        if (isInitAd) {
            return;
        }

        //根据Constant.agreePolicy是否同意来设置GDPR
        if (Constant.agreePolicy) {
            // agreePolicy true maps to setGDPR(false), and false maps to setGDPR(true). GDPR is
            // set on every call made before init succeeds, even when the key later turns out to be
            // missing.
            SEN.setGDPR(false);
        } else {
            SEN.setGDPR(true);
        }
        try {
            appKey = AdManager.getInstance().getAppMetaData(AppStart.mApp, "com.sensdk.android.API_KEY");

            if (DLog.isDebug()) {
                DLog.d("SenSDK_senAppkey is : " + appKey);
            }

            // A missing key leaves isInitAd false and SEN unstarted, so every later adapter load
            // fails fast with an error.
            if (TextUtils.isEmpty(appKey)) {
                DLog.d("SenSDK_senAppkey is Empty return !!");
                return;
            }

            SEN.init(BaseAgent.currentActivity, appKey);
            // The config listener is registered only after SEN.init has returned without throwing.
            SEN.setConfigInitializerListener(createConfigListener());

        } catch (Exception e) {
            isInitAd = false;
            DLog.e(e);
        }

    }

    /**
     * 取adId中第一个"_"之后的部分作为Sen的Placement ID
     */
    public static String getSenPlacementId(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return null;
        }

        String placementId = null;
        // Example: "sen_12_ab" gives "12_ab". "_ab" has its underscore at index 0 and gives null.
        // "ab" has no underscore (-1) and gives null. "ab_" gives an empty string.
        int start = adId.indexOf("_");
        if (start > 0) {
            try {
                placementId = adId.substring(start + 1);
            } catch (Exception e) {
                DLog.e(e);
            }
        }
        return placementId;
    }

    //sen sdk init
    public static ConfigInitializerListener createConfigListener() {
        return new ConfigInitializerListener() {

            @Override
            public void onInitFailed(String msg) {
                if (DLog.isDebug()) {
                    DLog.d("SenSDK_init is : onInitFailed!!!: " + msg);
                }
                isInitAd = false;
            }

            @Override
            public void onInitSuccess(boolean b) {
                if (DLog.isDebug()) {
                    DLog.d("SenSDK_init is : onInitSuccess!!!");
                }
                isInitAd = true;
            }

            @Override
            public void onStillInProgressAfter15Secs() {
            }
        };
    }
}
