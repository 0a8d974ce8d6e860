/*
 * Shows the "more" ad page in AdActivity (view_type 4). loadMoreAd registers a MoreAdReceiver
 * keyed by uniqueId and reports onAdLoaded immediately. hasMore is the check for whether the page
 * can be shown.
 */
package com.ew.sdk.adboost.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ew.sdk.adboost.AdActivity;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.receiver.MoreAdReceiver;
import com.ew.sdk.utils.DLog;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * More.
 */
public class MoreAdapter implements AdAdapter {

    public MoreAdReceiver receiver = null;
    public final String uniqueId = UUID.randomUUID().toString();
    public Context context;
    public AdAdapterListener adapterListener;


    public void setAdAdapterListener(AdAdapterListener listener) {
        adapterListener = listener;
    }

    /**
     * Requires both the unzipped template directory on disk and a non-empty "more" pool; any
     * exception counts as false.
     */
    public static boolean hasMore() {
        try {
            String rootPath = SelfConstant.upZipTemplatePath;
            if (!new File(rootPath).exists()) {
                return false;
            }
            List datas = DataAdapter.getSelfAdData("more");
            return datas != null && datas.size() > 0;
        } catch (Exception e) {
            DLog.e("hasMore error", e);
            return false;
        }
    }

    /**
     * Unlike the interstitial, no network check is made; the receiver is created once and
     * registered on each call.
     */
    public void loadMoreAd(Context context) {
        this.context = context;
        if (receiver == null) {
            receiver = new MoreAdReceiver(context, uniqueId, this, adapterListener);
        }
        receiver.register();
        if (adapterListener != null) {
            adapterListener.onAdLoaded(this);
        }
    }

    /**
     * Uses the context from loadMoreAd, so it must follow a load. NEW_TASK is added when that
     * context is not an Activity.
     */
    public void show() {
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra("unique_id", uniqueId);
        intent.putExtra("view_type", 4);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Unregisters and drops the receiver so a later load registers a fresh one.
     */
    @Override
    public void onDestroy() {
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }
}
