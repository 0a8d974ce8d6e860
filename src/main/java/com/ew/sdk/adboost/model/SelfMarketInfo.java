/*
 * Names one main store entry plus an array of alternatives.
 */
package com.ew.sdk.adboost.model;

import java.io.Serializable;

/** The stores an own ad opens: the main one and the others to try. */
public class SelfMarketInfo implements Serializable {
    public String main;
    public String[] other;
}
