/*
 * Filled from each {condition, value} entry of the config's rule lists; ConditionUtils evaluates
 * the expression.
 */
package com.ew.sdk.nads.model;

/** A rule of the mediation: its value applies where its condition expression holds. */
public class AdCondition {
    public String expression;
    public String value;
}
