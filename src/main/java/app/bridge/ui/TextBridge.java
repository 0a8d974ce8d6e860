/*
 * A UnityBridge that shows each incoming call as text. Most methods format their arguments into
 * one line and pass it to log, which posts to the main thread to replace the TextView's text and
 * write to logcat, so it can be called from any thread. Methods with nothing to show forward to
 * the BridgeUtils defaults. Code 0 is the only code handled specially: onUnityCall decodes a
 * TestPayload from the reader and shows it, and onUnityCallReturn answers with a fresh
 * TestPayload.
 */
package app.bridge.ui;

import android.util.Log;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.bridge.BridgeUtils;
import app.bridge.NativeReadHelper;
import app.bridge.NativeSerializable;
import app.bridge.UnityBridge;
import app.bridge.unity.api.Bounds;

import com.ew.unity.android.GameUtils;
import com.ew.unity.android.NativeDataReader;
import com.ew.unity.android.NativeDataWriter;

import java.util.Arrays;

public final class TextBridge implements UnityBridge {

    public TextView logView;

    public TextBridge(@NonNull TextView logView) {
        this.logView = logView;
        // setTextColor takes ARGB, so 0xff00ff00 is opaque green, set before any log line arrives.
        this.logView.setTextColor(0xff00ff00);
    }

    @Override
    @NonNull
    public Bounds createResult(int code, int agentId) {
        return BridgeUtils.createResult(this, code, agentId);
    }

    @Override
    public void openShop(int entrance) {
        log("callShop-> type: " + entrance);
    }

    @Override
    public void onIncentiveVideo(int code, int msg, @Nullable String agentId) {
        // The log labels differ from the parameter names: code is shown as key, msg as state and
        // agentId as msg.
        log("callIncentiveVideo-> key: " + code + ", state: " + msg + ", msg: " + agentId);
    }

    @Override
    public void onReturnHome(int state, long agentId) {
        // agentId appears under the label code.
        log("returnHome-> state: " + state + ", code: " + agentId);
    }

    @Override
    public void onUnityCall(final int code, @NonNull final NativeReadHelper dispatcher) {
        String text = null;
        switch (code) {
            case 0: {
                // readItem consumes and releases the reader, so the payload can be read once per
                // call. An already released reader yields null, and the method then returns
                // without logging anything.
                final TestPayload payload = dispatcher.readItem(TestPayload.class);
                if (payload == null) {
                    return;
                }
                text = payload.toString();
            } break;
            default:
                // Any other code only logs its number; the reader is not read.
                text = "unityCall-> key: " + code;
        }
        log(text);
    }

    @Override
    @Nullable
    public NativeSerializable onUnityCallReturn(final int code, @NonNull final NativeReadHelper dispatcher) {
        log("unityCallReturn-> key: " + code);
        switch (code) {
            case 0:
                // The returned payload carries the field defaults below, not anything read from
                // dispatcher.
                return new TestPayload();
            default:
                return null;
        }
    }

    @Override
    public void onUnityCallCallback(final int code, @NonNull NativeReadHelper dispatcher, @NonNull GameUtils.NativeCallback callback) {
        log("unityCallCallback-> key: " + code);
        // Completes the callback with null whatever the code.
        callback.sendResult(null);
    }

    @Override
    public void saveImage(@NonNull String bitmap) {
        BridgeUtils.saveImage(this, bitmap);
    }

    @WorkerThread
    @Override
    public boolean isSupported() {
        return BridgeUtils.isSupported(this);
    }

    @Override
    public void onShare(String path, int type, int agent, boolean anim) {
        // anim is not included in the text.
        log("share-> filePath: " + path + ", media: " + type + ", platform: " + agent);
    }

    @Override
    public void onSave(String path, int type, boolean toast) {
        // toast is not included in the text.
        log("save-> filePath: " + path + ", media: " + type);
    }

    @AnyThread
    @Override
    public boolean isAvailable() {
        return BridgeUtils.isAvailable(this);
    }

    @AnyThread
    @Override
    public boolean isMuted() {
        return BridgeUtils.isMuted(this);
    }

    @Override
    public void onUnityStarted() {
        log("unityStarted");
    }

    public static class TestPayload implements NativeSerializable {
        /**
         * These defaults are sample values for a payload built with new; readFrom overwrites every
         * field.
         */
        public byte b = (byte)0b1101111;
        public String s = "Test测试...Java";
        public int i = 10086;
        public long l = 20190729;
        public float f = -2019.0728f;
        public double d = 3.14159265358979d;
        public short h = Short.MAX_VALUE;
        public int[] a = { 2, 4, 6, 8 };
        public boolean z = false;
        public TestItem t = new TestItem();

        @Override
        @NonNull
        public String toString() {
            // Arrays.toString prints the array's contents rather than its identity, and t is
            // printed through TestItem.toString.
            return new StringBuilder("Test{")
                    .append("b=").append(b)
                    .append(", s='").append(s).append('\'')
                    .append(", i=").append(i)
                    .append(", l=").append(l)
                    .append(", f=").append(f)
                    .append(", d=").append(d)
                    .append(", h=").append(h)
                    .append(", a=").append(Arrays.toString(a))
                    .append(", z=").append(z)
                    .append(", t=").append(t)
                    .append('}')
                    .toString();
        }

        @Override
        public void readFrom(NativeDataReader reader) {
            this.b = reader.readByte();
            this.s = reader.readString();
            this.i = reader.readInt();
            this.l = reader.readLong();
            this.f = reader.readFloat();
            this.d = reader.readDouble();
            this.h = reader.readShort();
            this.a = reader.readIntArray();
            this.z = reader.readBoolean();
            // The nested item goes through the reader's object support with its class, matching
            // writeObject in writeTo.
            this.t = reader.readObject(TestItem.class);
        }

        @Override
        public void writeTo(NativeDataWriter writer) {
            writer.writeByte(this.b);
            writer.writeString(this.s);
            writer.writeInt(this.i);
            writer.writeLong(this.l);
            writer.writeFloat(this.f);
            writer.writeDouble(this.d);
            writer.writeShort(this.h);
            writer.writeIntArray(this.a);
            writer.writeBoolean(this.z);
            writer.writeObject(this.t);
        }

        public static class TestItem implements NativeSerializable {
            /**
             * Starts as null, so a fresh TestItem prints s='null', because StringBuilder appends a
             * null String as "null".
             */
            public String s = null;

            @Override
            @NonNull
            public String toString() {
                return new StringBuilder("TestItem{")
                        .append("s='").append(s).append('\'')
                        .append('}')
                        .toString();
            }

            @Override
            public void readFrom(NativeDataReader reader) {
                this.s = reader.readString();
            }

            @Override
            public void writeTo(NativeDataWriter writer) {
                writer.writeString(this.s);
            }
        }
    }

    /**
     * TextView must be touched only on the main thread, hence the posted Runnable; msg is final so
     * the Runnable can capture it. Each call replaces the view's text, so only the latest line
     * stays visible, while logcat keeps every line under tag UnityAgent.
     */
    public final void log(final String msg) {
        GameUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                logView.setText(msg);
                Log.d("UnityAgent", msg);
            }
        });
    }
}
