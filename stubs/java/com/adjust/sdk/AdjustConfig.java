package com.adjust.sdk;

import android.content.Context;

/** Stand-in for the Adjust SDK's configuration (an analytics service that can't run here). */
public class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final Context context;
    public final String appToken;
    public final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }
}
