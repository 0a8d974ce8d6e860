/*
 * max_impressions is set from the config (Integer.MAX_VALUE when absent), and each show counts
 * had_impressions up.
 */
package com.ew.sdk.nads.model;

/** How often an ad may show a day, and how often it has today. */
public class AdMaxImpressions {
    public int max_impressions;
    public int had_impressions;
}
