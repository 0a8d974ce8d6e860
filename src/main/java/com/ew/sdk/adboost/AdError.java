/*
 * Pairs a numeric code with a message to describe an own-ad failure. Two shared constants cover no
 * fill (1001) and network errors (1000).
 */
package com.ew.sdk.adboost;

/** Why an own ad could not load or show. */
public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No Fill");
    public static final AdError NETWORK_ERROR = new AdError(1000, "Network Error");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Only the message has a getter, so this string is the one place the code shows.
        return "AdError{code=" + errorCode + ", message=" + errorMessage + "}";
    }
}
