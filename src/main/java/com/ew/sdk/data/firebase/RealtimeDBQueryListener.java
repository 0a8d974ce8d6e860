/*
 * Callback for one read: queryComplete carries the value, and queryFailed carries a failure code
 * and message.
 */
package com.ew.sdk.data.firebase;

/** The answer to a RealtimeDB read: the value, or why there is none. */
public interface RealtimeDBQueryListener {
    void queryComplete(Object value);

    void queryFailed(int code, String message);
}
