/*
 * Gson target for one entry of the configuration's markets map, filled by field name.
 */
package com.ew.sdk.plugin;

/** A store app: its package, its link pattern and its web link pattern. */
public class MarketInfo {
    public String pkgname;
    public String uri;
    public String weburl;
}
