package com.sen.sdk.listener;

/** Stand-in for SEN's start listener. */
public interface ConfigInitializerListener {
    void onInitSuccess(boolean fromCache);

    void onInitFailed(String message);

    void onStillInProgressAfter15Secs();
}
