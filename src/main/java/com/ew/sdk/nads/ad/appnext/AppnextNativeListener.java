package com.ew.sdk.nads.ad.appnext;

import com.appnext.appnextsdk.API.AppnextAPI;

/** Appnext's native ads listener, as the native adapters take it. */
public abstract class AppnextNativeListener implements AppnextAPI.AppnextAdListener {
}
