package com.ew.sdk.nads.ad.vungle;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.SystemUtils;
import com.vungle.warren.Vungle;

/** Starts Vungle once, with the app id of the manifest meta-data "vungle_app_id". */
public class VungleSDK {

    public static void initAd() {
        if (!Vungle.isInitialized()) {
            Vungle.init(SystemUtils.getMetaDataInApp("vungle_app_id"), AppStart.mApp);
        }
    }
}
