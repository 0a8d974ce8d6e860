/*
 * Loads a medium-rectangle banner on the application context. It reuses the banner adapter's whole
 * load path and changes only the size.
 */
package com.ew.sdk.adboost.adapter;

import com.ew.sdk.adboost.AdSize;
import com.ew.sdk.plugin.AppStart;

/** The self native ad: the banner adapter's medium rectangle (a "native" campaign in the native layout). */
public class NativeAdapter extends BannerAdapter {

    public void loadNativeAd() {
        setAdSize(AdSize.MEDIUM_RECTANGLE);
        loadBannerAd(AppStart.mApp);
    }
}
