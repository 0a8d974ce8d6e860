/*
 * Static defaults that take the calling UnityBridge as their first argument, so an implementation
 * can forward any interface method here unchanged. None of them use that argument. Every method
 * ignores its other parameters too, except onUnityCallCallback, which still answers its callback.
 */
package app.bridge;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.bridge.unity.api.Bounds;
import com.ew.unity.android.GameUtils;

/**
 * Default behaviour that UnityBridge implementations can delegate to. Each method does nothing and
 * returns false, null or empty Bounds.
 */
public final class BridgeUtils {

    /**
     * code and agentId are ignored. Every call returns new, empty Bounds.
     */
    @NonNull
    public static Bounds createResult(UnityBridge that, int code, int agentId) {
        return new Bounds();
    }

    @WorkerThread
    public static boolean isSupported(UnityBridge that) {
        // A bridge that forwards here reports the feature as unsupported.
        return false;
    }

    @AnyThread
    public static void openShop(UnityBridge that, int entrance) {

    }

    @WorkerThread
    public static void onIncentiveVideo(UnityBridge that, int code, @Nullable int msg, String agentId) {
    }

    public static void onReturnHome(UnityBridge that, int state, long agentId) {

    }

    @AnyThread
    public static void onUnityCall(UnityBridge that, @NonNull int code, NativeReadHelper dispatcher) {

    }

    @AnyThread
    @Nullable
    public static NativeSerializable onUnityCallReturn(UnityBridge that, @NonNull int code, NativeReadHelper dispatcher) {
        return null;
    }

    /**
     * This is the only default with a side effect: it completes the callback with a null result. A
     * null callback throws NullPointerException here. An override that never calls sendResult
     * leaves the callback without a reply.
     */
    public static void onUnityCallCallback(UnityBridge that, @NonNull int code, @NonNull NativeReadHelper dispatcher, GameUtils.NativeCallback callback) {
        callback.sendResult(null);
    }

    public static void saveImage(@NonNull UnityBridge that, String bitmap) {

    }

    @WorkerThread
    public static void onShare(UnityBridge that, String path, int type, int agent, boolean anim) {

    }

    @WorkerThread
    public static void onSave(UnityBridge that, String path, int type, boolean toast) {

    }

    @AnyThread
    public static boolean isAvailable(UnityBridge that) {
        // Forwarding implementations report not available.
        return false;
    }

    @AnyThread
    public static boolean isMuted(UnityBridge that) {
        // Forwarding implementations report not muted.
        return false;
    }

    public static void onUnityStarted(UnityBridge that) {

    }
}
