/*
 * Holds one byte array read from a NativeDataReader. Reading with a null reader clears the array,
 * and writeTo writes nothing.
 */
package ext.nativedata;

import app.bridge.NativeSerializable;

import com.ew.unity.android.NativeDataReader;
import com.ew.unity.android.NativeDataWriter;

public final class NativeDataHolder implements NativeSerializable {

  public byte[] data;

  @Override
  public void readFrom(NativeDataReader reader) {
    data = reader != null ? reader.readBytes() : null;
  }

  @Override
  public void writeTo(NativeDataWriter writer) {
  }

  public final byte[] getData() {
    return data;
  }
}
