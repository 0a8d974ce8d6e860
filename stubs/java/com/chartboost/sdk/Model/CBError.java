package com.chartboost.sdk.Model;

/** Stand-in for Chartboost's errors (an ad service that can't run here). */
public class CBError {

    public enum CBImpressionError {
        /**
         * Only three of Chartboost's impression errors are defined here; the real enum has many
         * more.
         */
        INTERNAL, NO_AD_FOUND, SESSION_NOT_STARTED
    }

    public enum CBClickError {
        URI_INVALID, AGE_GATE_FAILURE, INTERNAL
    }
}
