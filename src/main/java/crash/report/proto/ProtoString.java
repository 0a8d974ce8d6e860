package crash.report.proto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An immutable string of bytes, as a protocol-buffer bytes or string field holds it.
 */
public final class ProtoString {

    private final byte[] bytes;

    private ProtoString(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The text's UTF-8 bytes. */
    public static ProtoString of(String text) {
        return new ProtoString(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, bytes.length);
    }
}
