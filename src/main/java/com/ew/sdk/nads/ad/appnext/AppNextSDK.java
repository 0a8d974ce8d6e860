/*
 * Initializes the Appnext SDK once and sets its consent parameter, which is true only when both
 * agreePolicy and confirm_gdpr are set.
 */
package com.ew.sdk.nads.ad.appnext;

import com.appnext.base.Appnext;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.DLog;

public class AppNextSDK {
    public static boolean initialized;

    public static void init() {
        if (initialized) return;
        initialized = true;

        try {
            Appnext.init(AppStart.mApp);

            boolean consent;
            if (Constant.agreePolicy && Constant.confirm_gdpr) {
                consent = true;
            } else {
                consent = false;
            }
            Appnext.setParam("consent", consent ? "true" : "false");

        } catch (Exception e) {
            DLog.e(e);
            // The flag is reset on failure so that a later init call retries.
            initialized = false;
        }
    }
}
