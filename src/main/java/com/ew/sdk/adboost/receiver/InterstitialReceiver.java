/*
 * Fixes the event receiver's kind to "interstitial", so an interstitial adapter gets its page's
 * events for one id; registration and dispatch are those of AdEventReceiver.
 */
package com.ew.sdk.adboost.receiver;

import android.content.Context;

import com.ew.sdk.adboost.adapter.AdAdapterListener;
import com.ew.sdk.adboost.adapter.InterstitialAdapter;

/** The own interstitial page's broadcasts ("&lt;package&gt;.interstitial.&lt;event&gt;:&lt;id&gt;") for its adapter. */
public class InterstitialReceiver extends AdEventReceiver {

    public InterstitialReceiver(Context context, String id, InterstitialAdapter adapter, AdAdapterListener listener) {
        super(context, "interstitial", id, adapter, listener);
    }
}
