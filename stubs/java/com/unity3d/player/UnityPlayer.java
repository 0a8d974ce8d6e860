package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (the Unity export can't be had here). It runs no
 * game: it keeps its lifecycle state and records what reaches Unity (UnitySendMessage calls and
 * the messages and results handed over through the native bridge), in {@link #messages} and in the log.
 */
public class UnityPlayer extends FrameLayout {

    public static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    /**
     * What reached Unity, one line each: "object.method(argument)", "message(type, value, data)"
     * or "result(requestId, callbackPtr, n bytes)".
     */
    public static final List<String> messages = new ArrayList<>();

    /** created, started, resumed, paused, stopped or quit. */
    public String state = "created";

    public UnityPlayer(Context context) {
        // No engine is loaded here, where Unity's player starts its native engine.
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        // The message is only recorded and no game object gets it, unlike Unity, which calls the
        // method on the named object.
        record(gameObject + "." + method + "(" + argument + ")");
    }

    /** Called by the native library stand-in for each result sent to Unity (GameUtils.nAm). */
    public static void onCallbackResult(int requestId, long callbackPtr, byte[] data) {
        record("result(" + requestId + ", " + callbackPtr + ", " + (data == null ? "null" : data.length + " bytes") + ")");
    }

    /** Called by the native library stand-in for each UnityMessage.sendMessage. */
    public static void onUnityMessage(int type, int value, String data) {
        record("message(" + type + ", " + value + ", " + data + ")");
    }

    private static void record(String message) {
        synchronized (messages) {
            messages.add(message);
        }
        Log.i(TAG, message);
    }

    /**
     * These lifecycle calls only record a state name, where Unity's player starts, pauses and
     * resumes its engine.
     */
    public void start() {
        state = "started";
    }

    public void stop() {
        state = "stopped";
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "resumed";
    }

    public void quit() {
        state = "quit";
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void lowMemory() {
    }

    /** No game takes the input, so nothing is consumed. */
    public boolean injectEvent(KeyEvent event) {
        return false;
    }

    public boolean injectEvent(MotionEvent event) {
        return false;
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
