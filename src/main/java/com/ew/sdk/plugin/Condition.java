/*
 * Plain holder for a configuration rule; the weight is kept as text.
 */
package com.ew.sdk.plugin;

/** A rule of the configuration: a condition expression, its weight and its priority. */
public class Condition {
    public String expression;
    public String weight;
    public int priority;
}
