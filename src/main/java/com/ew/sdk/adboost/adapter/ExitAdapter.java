/*
 * Prepares and opens the exit dialog. loadExitAd stores the context, registers a broadcast
 * receiver keyed to this adapter's uniqueId and reports loaded at once. show starts AdActivity
 * with the same id, so the page's broadcasts reach that receiver, and onDestroy unregisters it.
 * loadExitAd must run before show for the listener to hear the dialog's buttons.
 */
package com.ew.sdk.adboost.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ew.sdk.adboost.AdActivity;
import com.ew.sdk.adboost.receiver.AdEventReceiver;
import com.ew.sdk.plugin.BaseAgent;

import java.util.UUID;

/**
 * The exit dialog: the interstitial page (AdActivity type 1) on page "exit", with an ad when one
 * is ready (extra show_ad); its buttons come back as the page's broadcasts.
 */
public class ExitAdapter implements AdAdapter {

    /**
     * One random id per adapter, so the page's broadcasts match this instance's receiver only.
     */
    public final String uniqueId = UUID.randomUUID().toString();
    public Context context;
    public ExitAdapterListener listener;
    private AdEventReceiver receiver;

    public void setExitAdapterListener(ExitAdapterListener listener) {
        this.listener = listener;
    }

    public void loadExitAd(Context context) {
        this.context = context;
        if (receiver == null) {
            // Built only on the first load, so repeated loads reuse one receiver. register still
            // runs on every load.
            receiver = new AdEventReceiver(context, "interstitial", uniqueId, this, listener);
        }
        receiver.register();
        if (listener != null) {
            // No fetch is needed, so the listener hears loaded right away.
            listener.onAdLoaded(this);
        }
    }

    public void show() {
        // Prefers the current activity, and otherwise uses the context stored by loadExitAd.
        Context from = BaseAgent.currentActivity != null ? BaseAgent.currentActivity : context;
        Intent intent = new Intent(from, AdActivity.class);
        intent.putExtra(AdActivity.VIEW_TYPE, AdActivity.INTERSTITAL);
        intent.putExtra(AdActivity.PAGE, "exit");
        intent.putExtra(AdActivity.UNIQUE_ID, uniqueId);
        // show_ad is decided at show time, so an own interstitial configured for page "exit" after
        // loading still appears.
        intent.putExtra("show_ad", com.ew.sdk.adboost.model.DataAdapter.hasSelfAd("interstitial", "exit"));
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            receiver.unregister();
            // Clearing the field lets a later loadExitAd build and register a fresh receiver.
            receiver = null;
        }
    }
}
