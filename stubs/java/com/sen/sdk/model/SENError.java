package com.sen.sdk.model;

/** Stand-in for SEN's error (an ad service that can't run here); 509 is "no fill". */
public class SENError {

    public static final int NO_FILL = 509;
    private final int errorCode;

    public SENError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
