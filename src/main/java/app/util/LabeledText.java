/*
 * Static helpers that join strings into new Strings or StringBuilders and write them as single
 * debug lines through the SDK's DLog. It also holds one size calculation for a length-delimited
 * field with a varint length prefix. The builder methods return fresh StringBuilders, which the
 * log methods then append to and print.
 */
package app.util;

/**
 * Small text helpers shared by the app.
 */
public final class LabeledText {

    /** The three parts joined in order, e.g. a language, a separator and a country. */
    public static String concat(String first, String separator, String last) {
        return first + separator + last;
    }

    /**
     * A total with one more length-delimited field added: its tag, its length as a varint, and
     * its content of the given length.
     */
    public static int withField(int length, int tagSize, int contentLength, int total) {
        // Counts one varint byte per started group of seven bits, and at least one byte even for
        // zero. For example, length 300 shifts to 2 and then 0, so lengthSize is 2 and
        // withField(300, 1, 300, 10) returns 10 + 1 + 2 + 300 = 313. The shift is unsigned, so a
        // negative length counts as 5 bytes.
        int lengthSize = 1;
        for (int rest = length >>> 7; rest != 0; rest >>>= 7) {
            lengthSize++;
        }
        // length only sizes the prefix. The content bytes added come from contentLength, and
        // nothing checks that the two agree.
        return total + tagSize + lengthSize + contentLength;
    }

    /** Logs the label and the text as one debug line of the SDK's log. */
    public static void d(String label, String text) {
        com.ew.sdk.utils.DLog.d(label + text);
    }

    /** A builder holding the three parts joined. */
    public static StringBuilder builderOf(String first, String separator, String last) {
        return new StringBuilder(first).append(separator).append(last);
    }

    public static StringBuilder builderStartingWith(String text) {
        return new StringBuilder(text);
    }

    /** Logs the builder's text with the text added, as one debug line of the SDK's log. */
    public static void appendTextAndLog(StringBuilder builder, String text) {
        // The append also changes the caller's builder, so reusing it carries this text into later
        // lines.
        com.ew.sdk.utils.DLog.d(builder.append(text).toString());
    }

    public static void appendFlagAndLog(StringBuilder builder, boolean flag) {
        com.ew.sdk.utils.DLog.d(builder.append(flag).toString());
    }

    public static StringBuilder label(String text) {
        return new StringBuilder(text);
    }

    public static void log(StringBuilder builder, Object value) {
        com.ew.sdk.utils.DLog.d(builder.append(value).toString());
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Logs the builder's text with the flag added, when the SDK logs debug lines. */
    public static void logDebug(StringBuilder builder, boolean flag) {
        com.ew.sdk.utils.DLog.d(builder.append(flag).toString());
    }

    public static StringBuilder join(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }

    public static StringBuilder joinError(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
