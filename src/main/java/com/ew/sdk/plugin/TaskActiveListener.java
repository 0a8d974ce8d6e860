/*
 * Callback carrying a completed task's coin count together with a context.
 */
package com.ew.sdk.plugin;

import android.content.Context;

/** Told of the coins a finished task earned. */
public interface TaskActiveListener {
    void onReward(Context context, int coins);
}
