/*
 * Builds a native buffer of typed values through a native writer pointer created in the
 * constructor. Each write forwards to native code and throws NullPointerException once the writer
 * is released. To hand data over, callers detach the pointer and then release the writer, as
 * GameUtils does.
 */
package com.ew.unity.android;

import androidx.annotation.Nullable;

import app.bridge.NativeSerializable;

import java.nio.charset.Charset;

public class NativeDataWriter {

    public long nativePtr;

    public NativeDataWriter() {
        // nCreate runs here, so the native library must already be loaded when a writer is built.
        this.nativePtr = nCreate();
    }

    public void writeBoolean(boolean value) {
        // True is stored as 1 and false as 0, which NativeDataReader reads back as non-zero or
        // zero.
        writeByte(value ? (byte) 1 : 0);
    }

    public void writeByte(byte value) {
        checkNotDestroyed();
        nWriteByte(nativePtr, value);
    }

    public void writeBytes(@Nullable byte[] data) {
        checkNotDestroyed();
        nWriteBytes(nativePtr, data);
    }

    public void writeDouble(double value) {
        checkNotDestroyed();
        nWriteDouble(nativePtr, value);
    }

    public void writeFloat(float value) {
        checkNotDestroyed();
        nWriteFloat(nativePtr, value);
    }

    public void writeInt(int value) {
        checkNotDestroyed();
        nWriteInt(nativePtr, value);
    }

    public void writeIntArray(@Nullable int[] data) {
        checkNotDestroyed();
        nWriteIntArray(nativePtr, data);
    }

    public void writeLong(long value) {
        checkNotDestroyed();
        nWriteLong(nativePtr, value);
    }

    public <T extends NativeSerializable> void writeObject(@Nullable T tObj) {
        // The flag is written even for null so the reader knows whether fields follow, and a null
        // object writes only the false flag.
        writeBoolean(tObj != null);
        if (tObj != null) {
            tObj.writeTo(this);
        }
    }

    public void writeShort(short value) {
        checkNotDestroyed();
        nWriteShort(nativePtr, value);
    }

    public void writeString(@Nullable String value) {
        // A null string is passed on as a null array rather than an empty one, so readString can
        // give back null.
        writeBytes(value == null ? null : value.getBytes(Charset.forName("UTF-8")));
    }

    public void release() {
        if (nativePtr == 0) {
            return;
        }
        nDestroy(nativePtr);
        nativePtr = 0;
    }

    /**
     * return the ptr produced by moving the internal native data.
     *
     * @return 0 if current is released.
     */
    public long detachPointer() {
        // Unlike the write methods, a released writer gives 0 here instead of throwing.
        if (nativePtr == 0) {
            return 0;
        }

        // nativePtr is left unchanged after the move, so a later release still destroys the writer
        // itself.
        return nMove(nativePtr);
    }

    public final void checkNotDestroyed() {
        if (nativePtr == 0) {
            throw new NullPointerException("native is destroy");
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Destroys the native writer when it is collected, if release was not called first.
        release();
        super.finalize();
    }

    // ======================== native methods ============================== //

    /**
     * @return nativePtr.
     */
    private native long nCreate();

    private native void nDestroy(long ptr);

    // ================== write methods ===================== //
    private native void nWriteByte(long ptr, byte e);

    private native void nWriteShort(long ptr, short e);

    private native void nWriteInt(long ptr, int e);

    private native void nWriteFloat(long ptr, float e);

    private native void nWriteDouble(long ptr, double e);

    private native void nWriteLong(long ptr, long e);

    private native void nWriteIntArray(long ptr, int[] e);

    private native void nWriteBytes(long ptr, byte[] e);

    private native void nWriteFloatArray(long ptr, float[] e);

    /**
     * @return nativePtr.
     */
    private native long nMove(long ptr);

    private native void nDestroyMove(long value);
}
