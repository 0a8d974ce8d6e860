/*
 * Two-way contract for values passed through the native reader and writer. Implementations such as
 * TestPayload read fields in the same order they write them.
 */
package app.bridge;

import com.ew.unity.android.NativeDataReader;
import com.ew.unity.android.NativeDataWriter;

public interface NativeSerializable {
    void readFrom(NativeDataReader reader);

    void writeTo(NativeDataWriter writer);
}
