/*
 * Adds only the ad type that the inherited Condition rule applies to.
 */
package com.ew.sdk.adboost.model;

import com.ew.sdk.plugin.Condition;

/** An ad_weight rule of the configuration: for one ad type, own ads against the networks. */
public class ConditionWeight extends Condition {
    public String adtype;
}
