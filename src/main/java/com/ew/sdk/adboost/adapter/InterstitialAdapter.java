/*
 * Decides how to show an interstitial: either the self-built ad through AdActivity or a task
 * interstitial through TaskAgent. Loading only registers an InterstitialReceiver tied to this
 * adapter's uniqueId and reports onAdLoaded at once. Whether anything can actually be shown is
 * checked only in show. show asks AdConfig which source goes first for the page and falls back to
 * the other source when the first has no data. onDestroy unregisters the receiver.
 */
package com.ew.sdk.adboost.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ew.sdk.adboost.AdActivity;
import com.ew.sdk.adboost.AdError;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.receiver.InterstitialReceiver;
import com.ew.sdk.task.TaskAgent;
import com.ew.sdk.task.TaskViewListener;
import com.ew.sdk.utils.SystemUtils;

import java.util.UUID;

/**
 * Interstitial.
 */
public class InterstitialAdapter implements AdAdapter {

    public InterstitialReceiver receiver;
    /**
     * Generated once per adapter; the same value goes to the receiver and into every AdActivity
     * intent this adapter starts.
     */
    public final String uniqueId = UUID.randomUUID().toString();
    public Context context;
    public AdAdapterListener adapterListener;

    public void setAdAdapterListener(AdAdapterListener listener) {
        adapterListener = listener;
    }

    public void show(String page) {
        //当前优先显示哪种类型的插屏 自建or搬运
        int index;
        boolean hasSelfInter = false;
        // Only 1 and 2 are handled specially; any other return value leaves hasSelfInter false and
        // selects index 1.
        int conditionState = AdConfig.getInstance().detectionSelfTask("interstitial", page);
        if (conditionState == 1) {
            hasSelfInter = true;
            int showCountIndex = AdConfig.getInstance().showSelfTask("interstitial", page);
            if (showCountIndex == 1) {
                index = 2;//有插屏类型+显示自建
            } else {
                index = 0;//有插屏类型+显示搬运
            }
        } else if (conditionState == 2) {
            index = 0;//有搬运插屏类型  显示搬运
        } else {
            index = 1;//无任何插屏类型 显示自建
        }

        // Index 1 and index 2 are handled the same way below; only 0 puts the task interstitial
        // first.
        if (index == 0) {
            //优先显示搬运
            if (TaskAgent.hasInterstitialTaskData()) {
                // Forwards the task view's show and close to the adapter listener, checking for
                // null each time so a missing listener is simply skipped.
                TaskViewListener viewListener = new TaskViewListener() {
                    @Override
                    public void onClose() {
                        if (getAdapterListener() != null) {
                            getAdapterListener().onAdClose(InterstitialAdapter.this);
                        }
                    }

                    @Override
                    public void onShow() {
                        if (getAdapterListener() != null) {
                            getAdapterListener().onAdShow(InterstitialAdapter.this);
                        }
                    }
                };
                TaskAgent.showTaskInterstitialView(page, viewListener);
            } else {
                //有自建 显示自建
                if (hasSelfInter && DataAdapter.hasAdDataByType("interstitial")) {
                    Intent intent = new Intent(context, AdActivity.class);
                    intent.putExtra("unique_id", uniqueId);
                    intent.putExtra("view_type", 1);
                    intent.putExtra("page", page);
                    // An Activity context can start AdActivity directly; any other context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        } else {
            //优先显示自建
            if (DataAdapter.hasAdDataByType("interstitial")) {
                Intent intent = new Intent(context, AdActivity.class);
                intent.putExtra("unique_id", uniqueId);
                intent.putExtra("view_type", 1);
                intent.putExtra("page", page);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                //有搬运 显示搬运
                if (hasSelfInter && TaskAgent.hasInterstitialTaskData()) {
                    TaskViewListener viewListener = new TaskViewListener() {
                        @Override
                        public void onClose() {
                            if (getAdapterListener() != null) {
                                getAdapterListener().onAdClose(InterstitialAdapter.this);
                            }
                        }

                        @Override
                        public void onShow() {
                            if (getAdapterListener() != null) {
                                getAdapterListener().onAdShow(InterstitialAdapter.this);
                            }
                        }
                    };
                    TaskAgent.showTaskInterstitialView(page, viewListener);
                }
            }

        }
    }

    /**
     * True if either source has data; the page argument is not consulted.
     */
    public static boolean hasInterstitial(String page) {
        return DataAdapter.hasAdDataByType("interstitial") || TaskAgent.hasInterstitialTaskData();
    }

    /**
     * Only the network is checked here. onAdLoaded is reported as soon as the receiver is
     * registered, whether or not either source has an ad.
     */
    public void loadInterstitialAd(Context context) {
        this.context = context;
        if (!SystemUtils.isNetworkAvailable()) {
            if (adapterListener != null) {
                adapterListener.onAdError(this, AdError.NETWORK_ERROR);
            }
            return;
        }
        // The receiver is built once and reused, with register called on every load; onDestroy
        // nulls it, so the next load builds a new one.
        if (receiver == null) {
            receiver = new InterstitialReceiver(context, uniqueId, this, adapterListener);
        }
        receiver.register();
        if (adapterListener != null) {
            adapterListener.onAdLoaded(this);
        }
    }

    private AdAdapterListener getAdapterListener() {
        return adapterListener;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }
}
