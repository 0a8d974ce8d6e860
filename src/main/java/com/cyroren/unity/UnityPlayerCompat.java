/*
 * Adds nothing to UnityPlayer except a public constructor that passes the given context straight
 * to the base player.
 */
package com.cyroren.unity;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * The Unity player as this app creates it: on an activity, or on the application when the holder
 * recreates it after a release.
 */
public class UnityPlayerCompat extends UnityPlayer {

    public UnityPlayerCompat(Context context) {
        super(context);
    }
}
