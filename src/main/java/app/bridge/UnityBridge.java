/*
 * Operations a bridge implementation must provide; BridgeUtils holds do-nothing defaults to
 * forward to and TextBridge is a logging implementation. The thread annotations mark which methods
 * expect a worker thread and which may be called from any thread.
 */
package app.bridge;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.bridge.unity.api.Bounds;
import com.ew.unity.android.GameUtils;

public interface UnityBridge {
    @NonNull
    Bounds createResult(int code, int agentId);

    @WorkerThread
    boolean isSupported();

    @AnyThread
    void openShop(int entrance);

    @WorkerThread
    void onIncentiveVideo(int code, int msg, @Nullable String agentId);

    void onReturnHome(int state, long agentId);

    @AnyThread
    void onUnityCall(int code, @NonNull NativeReadHelper dispatcher);

    @AnyThread
    @Nullable
    NativeSerializable onUnityCallReturn(int code, @NonNull NativeReadHelper dispatcher);

    /**
     * Both implementations shown complete the callback with sendResult(null); an implementation
     * must answer it in some way.
     */
    void onUnityCallCallback(int code, @NonNull NativeReadHelper dispatcher, @NonNull GameUtils.NativeCallback callback);

    void saveImage(@NonNull String bitmap);

    @WorkerThread
    void onShare(String path, int type, int agent, boolean anim);

    @WorkerThread
    void onSave(String path, int type, boolean toast);

    @AnyThread
    boolean isAvailable();

    @AnyThread
    boolean isMuted();

    void onUnityStarted();
}
