/*
 * Adds the exit dialog's two choices, leaving and staying, to the adapter events.
 */
package com.ew.sdk.adboost.adapter;

/** Told of the exit dialog's events, besides an adapter's. */
public class ExitAdapterListener extends AdAdapterListener {

    public void onExitClicked(AdAdapter adapter) {
    }

    public void onNoClicked(AdAdapter adapter) {
    }
}
