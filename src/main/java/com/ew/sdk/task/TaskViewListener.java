/*
 * A pair of callbacks marking when a task view becomes visible and when it goes away.
 */
package com.ew.sdk.task;

/** Told when a task view (banner, native, interstitial) shows and when it closes. */
public interface TaskViewListener {

    void onShow();

    void onClose();
}
