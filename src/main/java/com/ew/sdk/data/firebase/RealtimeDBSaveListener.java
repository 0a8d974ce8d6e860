/*
 * Callback for one write, told only whether it succeeded.
 */
package com.ew.sdk.data.firebase;

/** The answer to a RealtimeDB write. */
public interface RealtimeDBSaveListener {
    void onComplete();

    void onFailed();
}
