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
        int lengthSize = 1;
        for (int rest = length >>> 7; rest != 0; rest >>>= 7) {
            lengthSize++;
        }
        return total + tagSize + lengthSize + contentLength;
    }

    /** Logs the label and the text as one debug line of the SDK's log. */
    public static void d(String label, String text) {
        com.ew.sdk.utils.DLog.d(label + text);
    }
}
