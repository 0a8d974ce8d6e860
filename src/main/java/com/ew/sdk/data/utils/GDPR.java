/*
 * Decides whether the user has not accepted the privacy policy, from a lazily loaded EU flag where
 * 0 means consent is not required and unknown values count as not agreed.
 */
package com.ew.sdk.data.utils;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;

public class GDPR {
    public static int isEu = -1;

    /**
     * 是否未同意隐私政策
     */
    public static boolean disagreePolicy() {
        if (isEu == -1) isEu = AppStart.cache.getInt("is_eu");
        switch (isEu) {
            case 0:
                return false;
            case 1:
                return !(Constant.iseu != -1 ? Constant.agreePolicy : AppStart.cache.getBoolean("agree_policy"));
            default:
                return true;
        }
    }
}
