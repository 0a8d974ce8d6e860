/*
 * Wraps a NativeDataReader for one-shot decoding. readItem builds the requested NativeSerializable
 * class, fills it from the reader and always releases the reader afterwards, so any later call
 * returns null.
 */
package app.bridge;

import androidx.annotation.Nullable;

import com.ew.unity.android.NativeDataReader;

public final class NativeReadHelper {

    public final NativeDataReader reader;

    public NativeReadHelper(NativeDataReader reader) {
        this.reader = reader;
    }

    // Reads one item and releases the reader afterwards.
    @Nullable
    public <T extends NativeSerializable> T readItem(final Class<T> itemClass) {
        if (!reader.isReleased()) {
            T item;
            try {
                // Class.newInstance needs an accessible no-argument constructor. Its failures are
                // rethrown unchecked only after the finally block has released the reader, and
                // exceptions from readFrom propagate the same way.
                item = itemClass.newInstance();
                item.readFrom(reader);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } finally {
                reader.release();
            }
            return item;
        }
        return null;
    }
}
