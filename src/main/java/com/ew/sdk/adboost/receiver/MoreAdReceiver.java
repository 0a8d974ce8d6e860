/*
 * Fixes the event receiver's kind to "more", so the more-games page's events for one id reach the
 * given adapter's listener through AdEventReceiver.
 */
package com.ew.sdk.adboost.receiver;

import android.content.Context;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.AdAdapterListener;

/** The more-games page's broadcasts ("&lt;package&gt;.more.&lt;event&gt;:&lt;id&gt;"). */
public class MoreAdReceiver extends AdEventReceiver {

    public MoreAdReceiver(Context context, String id, AdAdapter adapter, AdAdapterListener listener) {
        super(context, "more", id, adapter, listener);
    }
}
