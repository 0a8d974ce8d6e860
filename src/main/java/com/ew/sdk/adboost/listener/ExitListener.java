/*
 * Five callbacks that every exit-dialog listener must implement; errors arrive as text.
 */
package com.ew.sdk.adboost.listener;

/** Told of the exit dialog's events: the player leaves (exit) or stays (no). */
public interface ExitListener {

    void onAdLoaded();

    void onAdClicked();

    void onAdError(String error);

    void onExit();

    void onNo();
}
