package com.applovin.sdk;

import android.content.Context;

/** Stand-in for AppLovin's privacy settings: they are kept. */
public class AppLovinPrivacySettings {

    public static boolean ageRestrictedUser;

    /**
     * The context is ignored in this stub.
     */
    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
        ageRestrictedUser = restricted;
    }
}
