package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** Stand-in for Facebook Audience Network's ad options mark: the words "Ad options". */
public class AdOptionsView extends TextView {

    /**
     * The ad and the layout are ignored here, while Audience Network ties the options mark to the
     * ad.
     */
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
        setText("Ad options");
    }
}
