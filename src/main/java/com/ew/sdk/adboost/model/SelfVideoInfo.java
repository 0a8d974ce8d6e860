/*
 * Describes one own video by type, URL, condition string and integer priority.
 */
package com.ew.sdk.adboost.model;

import java.io.Serializable;

/** One video of an own ad. */
public class SelfVideoInfo implements Serializable {
    public String type;
    public String videourl;
    public String condition;
    public int priority;
}
