/*
 * Filled from an ad's "priority" entries; value defaults to 1 when it is missing.
 */
package com.ew.sdk.nads.model;

/** A priority an ad has where its condition holds. */
public class Priority {
    public String condition;
    public int value;
}
