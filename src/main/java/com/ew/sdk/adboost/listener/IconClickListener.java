/*
 * A single-method callback for taps on the icon ad.
 */
package com.ew.sdk.adboost.listener;

/** Told when the player taps the floating icon ad. */
public interface IconClickListener {

    void onIconClick();
}
