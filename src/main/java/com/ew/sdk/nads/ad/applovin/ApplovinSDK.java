/*
 * Sets AppLovin's age-restricted privacy flag, then starts the AppLovin SDK, but only when the
 * app's manifest metadata holds an applovin.sdk.key. Any Exception during this is reported to
 * AdManager's listener as an applovin sdk_key error, not thrown.
 */
package com.ew.sdk.nads.ad.applovin;

import android.text.TextUtils;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.SystemUtils;

/**
 * DESC：Applovin的初始化代码
 */
public class ApplovinSDK {
    public static void initAd() {
        try {
            boolean age = false;
            // Values below 16 mark the user as age-restricted, e.g. 12 gives true and 16 gives
            // false.
            if (Constant.agreeChildren < 16) {
                age = true;
            }
            AppLovinPrivacySettings.setIsAgeRestrictedUser(age, AppStart.mApp.getApplicationContext());
            String key = SystemUtils.getMetaDataInApp("applovin.sdk.key");
            if (DLog.isDebug()) {
                DLog.d("AppLovinSDK", "initAd", "applovin", null, null, "sdk_key = " + (TextUtils.isEmpty(key) ? "empty" : "set"));
            }
            // With an empty or absent key the SDK is not initialized, and nothing is reported
            // apart from the debug log.
            if (!TextUtils.isEmpty(key)) {
                if (DLog.isDebug()) {
                    DLog.d("AppLovinSDK", "initAd", "applovin", null, null, "init ad");
                }
                AppLovinSdk.initializeSdk(AppStart.mApp);
            }
        } catch (Exception e) {
            // The AdBase built here exists only to label the error report under applovin and
            // sdk_key.
            AdManager.getInstance().adsListener.onAdError(new AdBase("applovin",
                    "sdk_key"), "applovin sdk not found,if not use applovin, please ignore!", e);
        }
    }
}
