/*
 * Turns a tap on an own-ad notification into that ad's action. The ad arrives in the intent as
 * JSON, is read back into a SelfAdData, and is handed with its ad type to ActionUtils.
 */
package com.ew.sdk.adboost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.JsonUtils;

/**
 * A click on an own-ad notification: the ad (extra "selfAdData", JSON) takes its action.
 */
public class MonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra("selfAdData");
        // A broadcast without the extra is ignored.
        if (json == null) {
            return;
        }
        try {
            SelfAdData adData = JsonUtils.fromJSON(json, SelfAdData.class);
            ActionUtils.gotoAction(context, adData, adData.adtype);
        } catch (Exception e) {
            DLog.e("push click failed", e);
        }
    }
}
