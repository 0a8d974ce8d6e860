/*
 * Groups a list of own ads under one entry name.
 */
package com.ew.sdk.adboost.model;

import java.util.List;

/** The own native ads of one entry of the configuration's "campaign". */
public class SelfNativeData {
    public String entry;
    public List<SelfAdData> contents;
}
