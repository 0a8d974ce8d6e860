/*
 * Serves as the Java end of the native Unity bridge: native code calls the @Keep static methods,
 * and each one forwards to the replaceable delegate, which by default is DefaultBridge handing
 * every call to BridgeUtils. Data from Unity arrives as native pointers wrapped in
 * NativeDataReader and NativeReadHelper. Results go back as pointers detached from a
 * NativeDataWriter, either returned directly or sent later through nAm by a NativeCallback. The
 * main-thread Handler is created lazily and shared.
 */
package com.ew.unity.android;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.AnyThread;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.bridge.AppHolder;
import app.bridge.unity.api.Bounds;
import app.bridge.BridgeUtils;
import app.bridge.MessageDispatcher;
import app.bridge.NativeReadHelper;
import app.bridge.NativeSerializable;
import app.bridge.UnityBridge;

import java.nio.ByteBuffer;

public final class GameUtils {

    // set to true once Unity reports that it has started
    public static boolean unityReady = false;
    /**
     * Receives every native call below, so assigning another UnityBridge redirects all of them.
     */
    public static UnityBridge delegate;

    /**
     * INSTANCE is declared before the static block, so it already exists when delegate is set to
     * it; it also serves as the lock for creating the handler.
     */
    public static final DefaultBridge INSTANCE = new DefaultBridge();

    static {
        delegate = INSTANCE;
    }

    @Nullable
    public static Handler mainHandler = null;

    @NonNull
    public static Application getApplication() {
        return AppHolder.getApplication();
    }

    /**
     * run the given {@link Runnable} on the main ui thread.
     * if the call thread is main ui thread, will run immediately,
     * else, use {@link Handler} to post it.
     *
     * @param task the runnable.
     */
    public static void runOnMainThread(@NonNull Runnable task) {
        // A thread without a Looper gets null here and so posts instead of running inline.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }

    @NonNull
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (INSTANCE) {
                // Checked again inside the lock so that two racing threads create only one
                // Handler, while the outer check skips locking once it exists.
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static void loadNativeLibrary() {
        // Must run before any native method declared here is called, or those calls throw
        // UnsatisfiedLinkError.
        System.loadLibrary("unity-agent");
    }

    // ============== unity bridge default api =====================

    @Keep
    public static native void testMethod();

    @Keep
    public static void msgCallback(int requestId, int actionId, ByteBuffer data, byte isFree) {
        MessageDispatcher.dispatch(requestId, actionId, data, isFree);
    }

    @Keep
    public static void nAc(int id) {
        delegate.openShop(id);
    }

    @Keep
    public static void nAl(int actionId, long requestId, long dataNativePtr) {
        // The NativeCallback keeps the action and request ids so the delegate can answer later
        // through sendResult instead of returning a value.
        delegate.onUnityCallCallback(actionId, new NativeReadHelper(new NativeDataReader(dataNativePtr)),
                new NativeCallback(actionId, requestId));
    }

    @Keep
    public static boolean nAd() {
        return delegate.isSupported();
    }

    @Keep
    public static void nAn(String data) {
        delegate.saveImage(data);
    }

    @Keep
    public static void nAe(String message, int top, int dialogStyle, boolean effectStyle) {
        delegate.onShare(message, top, dialogStyle, effectStyle);
    }

    @Keep
    public static void nAf(String message, int top, boolean effectStyle) {
        delegate.onSave(message, top, effectStyle);
    }

    @Keep
    public static void nAg(int type, long price) {
        delegate.onReturnHome(type, price);
    }

    @Keep
    public static void nAi(int type, int subtype, String code) {
        delegate.onIncentiveVideo(type, subtype, code);
    }

    @Keep
    public static int[] nAo(int x, int y) {
        Bounds bounds = delegate.createResult(x, y);
        // Flattened in the order left, top, right, bottom so native code receives a plain int
        // array.
        return new int[]{bounds.left, bounds.top, bounds.right, bounds.bottom};
    }

    @Keep
    public static boolean nAa() {
        return delegate.isAvailable();
    }

    /**
     * @return the native ptr of the serialized result, or 0 if there is no result.
     */
    @Keep
    public static long nAk(int messageId, long dataNativePtr) {
        // A null result returns 0, which native code must take as no result.
        NativeSerializable result = delegate.onUnityCallReturn(messageId, new NativeReadHelper(new NativeDataReader(dataNativePtr)));
        if (result == null) {
            return 0L;
        }
        NativeDataWriter writer = new NativeDataWriter();
        result.writeTo(writer);
        // The data is moved out to a new pointer that the native caller then owns, and release
        // frees only the emptied writer.
        long ptr = writer.detachPointer();
        writer.release();
        return ptr;
    }

    @Keep
    public static void nAj(int actionId, long dataNativePtr) {
        delegate.onUnityCall(actionId, new NativeReadHelper(new NativeDataReader(dataNativePtr)));
    }

    @Keep
    public static boolean nAh() {
        return delegate.isMuted();
    }

    @Keep
    public static void nAb() {
        // Set before the delegate runs so that code reached from onUnityStarted already sees Unity
        // as ready.
        unityReady = true;
        delegate.onUnityStarted();
    }

    /**
     * Native调用Unity方法结束
     *
     * @param requestId      NativeReadHelper所在的 request id
     * @param callbackNativePtr unity 环境的回调指针在native环境中的指针
     * @param dataNativePtr     数据的指针，使用 {@link NativeDataReader} 可读取其中数据
     */
    @Keep
    public static native void nAm(int requestId, long callbackNativePtr, long dataNativePtr);

    /**
     * Remembers which Unity request a deferred answer belongs to.
     */
    public static class NativeCallback {
        public final long requestId;
        public final int actionId;

        public NativeCallback(int actionId, long requestId) {
            this.requestId = requestId;
            this.actionId = actionId;
        }

        /**
         * 用于反馈的 callback 所携带的数据都需要继承自 {@link NativeSerializable}
         */
        public final <T extends NativeSerializable> void sendResult(@Nullable T data) {
            if (data != null) {
                NativeDataWriter writer = new NativeDataWriter();
                data.writeTo(writer);
                long ptr = writer.detachPointer();
                writer.release();
                // The writer's data is detached before release, and the two stored ids go as the
                // first two arguments of nAm.
                GameUtils.nAm(actionId, requestId, ptr);
            } else {
                // A null result still answers the request, with 0 as the data pointer.
                GameUtils.nAm(actionId, requestId, 0);
            }
        }
    }

    /**
     * Passes each call to the matching BridgeUtils method with itself as the first argument; the
     * thread annotations are lint hints and enforce nothing at run time.
     */
    public static class DefaultBridge implements UnityBridge {

        @Override
        public void onUnityStarted() {
            BridgeUtils.onUnityStarted(this);
        }

        @AnyThread
        @Override
        public boolean isAvailable() {
            return BridgeUtils.isAvailable(this);
        }

        @WorkerThread
        @Override
        public boolean isSupported() {
            return BridgeUtils.isSupported(this);
        }

        @AnyThread
        @Override
        public boolean isMuted() {
            return BridgeUtils.isMuted(this);
        }

        @WorkerThread
        @Override
        public void onIncentiveVideo(int type, int subType, @Nullable String adId) {
            BridgeUtils.onIncentiveVideo(this, type, subType, adId);
        }

        @AnyThread
        @Override
        public void openShop(int location) {
            BridgeUtils.openShop(this, location);
        }

        @Override
        public void onReturnHome(int type, long subType) {
            BridgeUtils.onReturnHome(this, type, subType);
        }

        @WorkerThread
        @Override
        public void onShare(String message, int image_type, int share_type, boolean hide_cancel_avatar) {
            BridgeUtils.onShare(this, message, image_type, share_type, hide_cancel_avatar);
        }

        @WorkerThread
        @Override
        public void onSave(String name, int image_type, boolean hide_cancel_avatar) {
            BridgeUtils.onSave(this, name, image_type, hide_cancel_avatar);
        }

        @AnyThread
        @Override
        public void onUnityCall(int actionId, @NonNull NativeReadHelper dataReader) {
            BridgeUtils.onUnityCall(this, actionId, dataReader);
        }

        @AnyThread
        @Nullable
        @Override
        public NativeSerializable onUnityCallReturn(int messageId, @NonNull NativeReadHelper dataReader) {
            return BridgeUtils.onUnityCallReturn(this, messageId, dataReader);
        }

        @Override
        public void onUnityCallCallback(int actionId, @NonNull NativeReadHelper readHelper, @NonNull final NativeCallback callback) {
            BridgeUtils.onUnityCallCallback(this, actionId, readHelper, callback);
        }

        @NonNull
        @Override
        public Bounds createResult(int x, int y) {
            return BridgeUtils.createResult(this, x, y);
        }

        @Override
        public void saveImage(@NonNull String data) {
            BridgeUtils.saveImage(this, data);
        }
    }
}
