/*
 * Initializes Vungle with the app id from the manifest meta-data when it is not yet initialized.
 * If that leaves it initialized, it asks AdManager to cache native Vungle ads.
 */
package com.ew.sdk.nads.ad.vungle;

import com.ew.sdk.nads.AdManager;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.SystemUtils;
import com.vungle.warren.Vungle;

/**
 * Starts Vungle once, with the app id of the manifest meta-data "vungle_app_id"; once it has
 * started, the native ads that waited for it load.
 */
public class VungleSDK {

    public static void initAd() {
        if (!Vungle.isInitialized()) {
            Vungle.init(SystemUtils.getMetaDataInApp("vungle_app_id"), AppStart.mApp);
            if (Vungle.isInitialized()) {
                // Posted to BaseAgent.HANDLER, so the caching runs on the handler's thread,
                // outside this call and outside the loadAd that triggered it.
                BaseAgent.HANDLER.post(() -> AdManager.getInstance().cache("native", "vungle"));
            }
        }
    }
}
