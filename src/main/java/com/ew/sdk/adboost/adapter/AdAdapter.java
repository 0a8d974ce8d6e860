/*
 * Gives every own-ad adapter one teardown hook for releasing what it registered.
 */
package com.ew.sdk.adboost.adapter;

/** The part that loads and shows one own ad format. */
public interface AdAdapter {
    void onDestroy();
}
