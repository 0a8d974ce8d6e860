package app.util;

/**
 * Small text helpers shared by the app.
 */
public final class LabeledText {

    /** The three parts joined in order, e.g. a language, a separator and a country. */
    public static String concat(String first, String separator, String last) {
        return first + separator + last;
    }
}
