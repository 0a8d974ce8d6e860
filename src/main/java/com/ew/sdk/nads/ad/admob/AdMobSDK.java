/*
 * Performs one-time AdMob initialisation, guarded by the static initialized flag.
 */
package com.ew.sdk.nads.ad.admob;

import android.app.Activity;
import android.text.TextUtils;

import com.ew.sdk.nads.AdManager;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.DLog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class AdMobSDK {

    public static boolean initialized;

    public static void initAd(Activity activity) {
        try {
            // Once a call has finished, every later call returns here without doing anything else.
            if (initialized) {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdMobSDK has been initAd....");
                }
                return;
            }

            if (Constant.agreeChildren <= 13) {
                new AdRequest.Builder().tagForChildDirectedTreatment(false).build();
            } else {
                new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
            }

            // The application ID comes from the manifest meta-data entry that AdMob reads.
            String adId = AdManager.getInstance().getAppMetaData(AppStart.mApp, "com.google.android.gms.ads.APPLICATION_ID");

            // MobileAds.initialize runs only when the ID is present and non-empty.
            if (adId != null && !TextUtils.isEmpty(adId)) {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdMobSDK now is init loading....");
                }
                MobileAds.initialize(activity, adId);
            }
            // The flag is set even when no ID was found, so the lookup is not repeated.
            initialized = true;
        } catch (Exception e) {
            // After an exception the flag is reset, so the next call tries the whole
            // initialisation again.
            initialized = false;
            DLog.e(e);
        }
    }
}
