/*
 * Reads typed values from a native reader held as a pointer, in the order and types they were
 * written, as readObject mirroring NativeDataWriter.writeObject shows. A pointer of 0 means
 * released: every read then throws NullPointerException, while release can be repeated safely.
 * Objects are read as a presence flag followed by the object's own fields, and strings as UTF-8
 * bytes.
 */
package com.ew.unity.android;

import androidx.annotation.Nullable;

import app.bridge.NativeSerializable;

import java.nio.charset.Charset;

/**
 * use to read bytes from native side.
 */
public class NativeDataReader {

    /**
     * Public and mutable, with 0 marking a released reader.
     */
    public long nativePtr;

    public NativeDataReader(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    public boolean readBooleanOrDefault(boolean defaultVal) {
        // The default goes to native code as 1 or 0, and any non-zero byte reads as true, so a
        // stored 2 also gives true.
        return readByteOrDefault(defaultVal ? (byte) 1 : (byte) 0) != 0;
    }

    public byte readByteOrDefault(byte defaultVal) {
        checkNotReleased();
        return nReadByte(nativePtr, defaultVal);
    }

    @Nullable
    public <T extends NativeSerializable> T readObject(Class<T> tClz) {
        // A false flag means null was written and no fields follow.
        boolean notNull = readBooleanOrDefault(false);
        if (!notNull) {
            return null;
        }
        try {
            // Class.newInstance needs an accessible no-argument constructor, and the two
            // reflective failures are rethrown unchecked.
            T tObj = tClz.newInstance();
            tObj.readFrom(this);
            return tObj;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    public void release() {
        if (nativePtr == 0) {
            return;
        }
        nDestroy(nativePtr);
        // Zeroing after destroying keeps a second release or the finalizer from destroying the
        // same pointer twice.
        nativePtr = 0;
    }

    public boolean isReleased() {
        return nativePtr == 0;
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public byte readByte() {
        checkNotReleased();
        return nReadByte(nativePtr);
    }

    /**
     * if <code>java.lang.String</code> is need, use {@link NativeDataReader#readString()}
     *
     * @return byte[] or null.
     */
    @Nullable
    public byte[] readBytes() {
        checkNotReleased();
        return nReadBytes(nativePtr);
    }

    public final void checkNotReleased() {
        if (nativePtr == 0) {
            throw new NullPointerException("native ptr is null.");
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Destroys the native reader when the wrapper is collected, if release was not called
        // first.
        release();
        super.finalize();
    }

    public double readDouble() {
        checkNotReleased();
        return nReadDouble(nativePtr);
    }

    public float readFloat() {
        checkNotReleased();
        return nReadFloat(nativePtr);
    }

    public int readInt() {
        checkNotReleased();
        return nReadInt(nativePtr);
    }

    @Nullable
    public int[] readIntArray() {
        checkNotReleased();
        return nReadIntArray(nativePtr);
    }

    public long readLong() {
        checkNotReleased();
        return nReadLong(nativePtr);
    }

    public short readShort() {
        checkNotReleased();
        return nReadShort(nativePtr);
    }

    @Nullable
    public String readString() {
        byte[] data = readBytes();
        // A null from native code stays null rather than becoming an empty string.
        if (data == null) {
            return null;
        }
        // bytes are decoded as UTF-8
        return new String(data, Charset.forName("UTF-8"));
    }
    // =========================== private native methods =========================== //

    /**
     * create a new NativeReader for reading a data from the native side.
     *
     * @return internal ptr.
     */
    private native long nCreateNativeReader(byte[] data);

    /**
     * destroy the given NativeReader.
     *
     * @param ptr the native reader ptr.
     */
    private native void nDestroy(long ptr);

    // =============== private method to using reader read data from native ===================== //

    private native byte nReadByte(long ptr, byte defaultValue);

    /**
     * The plain read methods use these overloads without a default, and only readByteOrDefault
     * uses a defaulting one.
     */
    private native byte nReadByte(long ptr);

    private native byte[] nReadBytes(long ptr);

    private native short nReadShort(long ptr, short defaultValue);

    private native short nReadShort(long ptr);

    private native int nReadInt(long ptr, int defaultValue);

    private native int nReadInt(long ptr);

    private native float nReadFloat(long ptr, float defaultValue);

    private native float nReadFloat(long ptr);

    private native double nReadDouble(long ptr, double defaultValue);

    private native double nReadDouble(long ptr);

    private native long nReadLong(long ptr, long defaultValue);

    private native long nReadLong(long ptr);

    @Nullable
    private native float[] nReadFloatArray(long ptr);

    @Nullable
    private native int[] nReadIntArray(long ptr);

}
