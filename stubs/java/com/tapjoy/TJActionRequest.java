package com.tapjoy;

/** Stand-in for Tapjoy's action request. */
public interface TJActionRequest {
    void completed();

    void cancelled();
}
