/*
 * Implemented in native code, so its library must be loaded before the first call.
 */
package com.ew.unity.android;

/**
 * Messages from Android to the Unity side, through its native library: a message type, an int
 * value and a string.
 */
public final class UnityMessage {

    public static native void sendMessage(int type, int value, String data);
}
