package com.appnext.appnextsdk.API;

import android.content.Context;

/** Stand-in for Appnext's native ad helper: the SDK's version id. */
public class Native {

    public Native(Context context, String placementId) {
    }

    /**
     * A fixed value in this stub.
     */
    public String getVID() {
        return "standin";
    }
}
