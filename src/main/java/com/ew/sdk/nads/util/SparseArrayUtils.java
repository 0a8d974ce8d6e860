/*
 * Null-tolerant key and emptiness checks on Android sparse arrays, each a single expression.
 */
package com.ew.sdk.nads.util;

import android.util.SparseArray;

/** Null-safe checks of sparse arrays. */
public final class SparseArrayUtils {

    public static boolean containsKey(SparseArray<?> array, int key) {
        // A null array holds no key; indexOfKey is negative when the key is absent.
        return array != null && array.indexOfKey(key) >= 0;
    }

    public static boolean isEmpty(SparseArray<?> array) {
        // Null counts as empty.
        return array == null || array.size() == 0;
    }
}
