package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Hashtable;

/**
 * Stand-in for Tapjoy (an ad service that can't run here): a connect succeeds, on the main
 * thread, for a non-empty SDK key; placements and the player's currency balance follow.
 */
public class Tapjoy {

    public static final int COINS_PER_CONTENT = 10;
    private static boolean connected;
    static android.content.Context context;
    static int balance;
    public static android.app.Activity activity;
    public static String userConsent;
    public static boolean subjectToGDPR;

    public static boolean isConnected() {
        return connected;
    }

    public static void setUserConsent(String consent) {
        userConsent = consent;
    }

    public static void subjectToGDPR(boolean subject) {
        subjectToGDPR = subject;
    }

    public static void setActivity(android.app.Activity current) {
        activity = current;
    }

    public static void onActivityStart(android.app.Activity current) {
        activity = current;
    }

    public static void onActivityStop(android.app.Activity current) {
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    /** The player's coins, earned by content played to its end; told on the main thread. */
    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) {
                // The currency is always named "coins" here, whatever the app set up with Tapjoy.
                listener.onGetCurrencyBalanceResponse("coins", balance);
            } else {
                listener.onGetCurrencyBalanceResponseFailure("not connected");
            }
        });
    }

    public static void connect(Context appContext, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        context = appContext.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any non-empty key connects without a network call, and the flags are ignored, where
            // Tapjoy checks the key with its servers.
            connected = !TextUtils.isEmpty(sdkKey);
            if (connected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
    }
}
