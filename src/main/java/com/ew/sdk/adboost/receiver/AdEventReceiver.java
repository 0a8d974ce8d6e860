/*
 * Receives the broadcasts an ad page sends about one ad and turns each into a call on that ad's
 * listener. The constructor builds an action prefix from the app's package and the ad kind, and a
 * suffix from the ad id. register adds one filter action per EVENTS entry built from them, and
 * onReceive strips the same prefix and suffix to get the event name back. register and unregister
 * share the registered flag under the object's lock, so either may be called any number of times
 * and in any order.
 */
package com.ew.sdk.adboost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.AdAdapterListener;
import com.ew.sdk.adboost.adapter.ExitAdapterListener;

/**
 * Hands an ad page's broadcasts, "&lt;package&gt;.&lt;kind&gt;.&lt;event&gt;:&lt;id&gt;", to its
 * adapter's listener: displayed, clicked, dismissed, and for the exit dialog exit.clicked and
 * no.clicked. Registering twice keeps one registration.
 */
public class AdEventReceiver extends BroadcastReceiver {

    /**
     * The middle part of each action. onReceive's switch has a case for each name, and the two
     * exit names reach only an ExitAdapterListener.
     */
    private static final String[] EVENTS = {"displayed", "clicked", "dismissed", "exit.clicked", "no.clicked"};

    public final Context context;
    public final String prefix;
    public final String suffix;
    public final AdAdapter adapter;
    public final AdAdapterListener listener;
    private boolean registered;

    public AdEventReceiver(Context context, String kind, String id, AdAdapter adapter, AdAdapterListener listener) {
        // The application context is kept, so the registration does not hold the calling activity,
        // and unregister goes to the same context that register used.
        this.context = context.getApplicationContext();
        // For example, kind "more" in package p gives the prefix "p.more.", and id 7 gives the
        // suffix ":7", so the clicked action is "p.more.clicked:7".
        this.prefix = context.getPackageName() + "." + kind + ".";
        this.suffix = ":" + id;
        this.adapter = adapter;
        this.listener = listener;
    }

    public synchronized void register() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String event : EVENTS) {
            filter.addAction(prefix + event + suffix);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver registered at runtime must state whether other apps may send
            // to it; this one takes only broadcasts from inside the app.
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        registered = true;
    }

    public synchronized void unregister() {
        if (registered) {
            // Runs only while registered, because unregistering a receiver that is not registered
            // throws.
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent.getAction() == null) {
            return;
        }
        // Only actions from the filter arrive here, so cutting off the prefix and suffix leaves
        // one of the EVENTS names; "p.more.clicked:7" gives "clicked".
        String event = intent.getAction().substring(prefix.length(), intent.getAction().length() - suffix.length());
        switch (event) {
            case "displayed":
                listener.onAdShow(adapter);
                break;
            case "clicked":
                listener.onAdClicked(adapter);
                break;
            case "dismissed":
                listener.onAdClose(adapter);
                break;
            case "exit.clicked":
                // Exit events need the wider listener; a plain AdAdapterListener ignores them.
                if (listener instanceof ExitAdapterListener) {
                    ((ExitAdapterListener) listener).onExitClicked(adapter);
                }
                break;
            case "no.clicked":
                if (listener instanceof ExitAdapterListener) {
                    ((ExitAdapterListener) listener).onNoClicked(adapter);
                }
                break;
            default:
                break;
        }
    }
}
