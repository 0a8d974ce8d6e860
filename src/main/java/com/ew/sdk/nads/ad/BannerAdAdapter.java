/*
 * Declares the one thing every banner adapter must supply, which is its loaded ad as a view to
 * place.
 */
package com.ew.sdk.nads.ad;

import android.view.View;

/** An adapter of banners: its loaded ad as a view, which the banner view shows. */
public abstract class BannerAdAdapter extends AdAdapter {

    public abstract View getBannerView();
}
