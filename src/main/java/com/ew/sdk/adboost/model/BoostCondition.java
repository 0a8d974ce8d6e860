/*
 * Adds only the ad type that the inherited Condition rule applies to.
 */
package com.ew.sdk.adboost.model;

import com.ew.sdk.plugin.Condition;

/** A boost_ctrl rule of the configuration: for one ad type, own ads against tasks. */
public class BoostCondition extends Condition {
    public String adtype;
}
