/*
 * Persists small values as one Java-serialized file per key. put writes through a temporary file,
 * getAsObject deserializes, and the typed getters filter the result by type. One instance is
 * shared, and it is rebuilt when a context with a different files folder asks for it. Reads and
 * writes on it are synchronized, so they never interleave.
 */
package com.ew.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The SDK's disk cache: each key's value is a serialized object in a file of its own under the
 * app's files, so it survives restarts. AppStart.cache is this cache; the typed getters give
 * null, 0, -1 (longs) or false for a key that holds nothing of their type.
 */
public final class SDiskCache {

    private static SDiskCache instance;
    private final File dir;

    private SDiskCache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized SDiskCache get(Context context) {
        // A context whose getFilesDir differs gets a fresh instance on the same-named subfolder of
        // its own files folder.
        if (instance == null || !instance.dir.getParentFile().equals(context.getFilesDir())) {
            instance = new SDiskCache(new File(context.getFilesDir(), "ew_sdk_cache"));
        }
        return instance;
    }

    private File file(String key) {
        // Hashing gives every key a valid file name of fixed length.
        return new File(dir, MD5Utils.GetMD5Code(key));
    }

    public synchronized void put(String key, Serializable value) {
        // Storing null deletes the entry, so later gets return null or their default.
        if (value == null) {
            remove(key);
            return;
        }
        // Serializing into a ".tmp" file first means a failed write leaves the old value in place.
        File tmp = new File(dir, file(key).getName() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(value);
        } catch (IOException e) {
            DLog.e("cache write failed: " + key, e);
            return;
        }
        tmp.renameTo(file(key));
    }

    public synchronized Object getAsObject(String key) {
        File file = file(key);
        // A missing file, like an unreadable object, yields null.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            DLog.e("cache read failed: " + key, e);
            return null;
        }
    }

    public synchronized void remove(String key) {
        file(key).delete();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    /**
     * The int is boxed to Integer, which is Serializable. putLong and putBoolean box the same way.
     */
    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putSerializable(String key, Serializable value) {
        put(key, value);
    }

    public Serializable getSerializable(String key) {
        return (Serializable) getAsObject(key);
    }

    public String getString(String key) {
        Object value = getAsObject(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = getAsObject(key);
        // Any stored number converts: a value put with putLong(key, 5) reads back as 5 here.
        // Strings or booleans give the default.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long getLong(String key) {
        Object value = getAsObject(key);
        // Unlike getInt, a missing or non-numeric value gives -1.
        return value instanceof Number ? ((Number) value).longValue() : -1L;
    }

    public boolean getBoolean(String key) {
        Object value = getAsObject(key);
        // A missing or non-boolean value reads as false.
        return value instanceof Boolean && (Boolean) value;
    }
}
