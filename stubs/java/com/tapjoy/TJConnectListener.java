package com.tapjoy;

/** Stand-in for Tapjoy's connect listener (an ad service that can't run here). */
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
