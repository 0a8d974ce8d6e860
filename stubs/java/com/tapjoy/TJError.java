package com.tapjoy;

/** Stand-in for Tapjoy's error (an ad service that can't run here). */
public class TJError {

    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
