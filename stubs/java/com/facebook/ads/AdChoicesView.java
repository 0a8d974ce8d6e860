package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** Stand-in for Facebook Audience Network's ad choices mark: the words "Ad choices". */
public class AdChoicesView extends TextView {

    /**
     * The ad and the expandable flag are ignored here, while Audience Network builds its mark from
     * the ad.
     */
    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
        setText("Ad choices");
    }
}
