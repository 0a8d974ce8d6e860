/*
 * Two strings, a type and a server path, which SelfAdData filters by and turns into full URLs.
 */
package com.ew.sdk.adboost.model;

import java.io.Serializable;

/** One image of an own ad: its type ("l" landscape, "p" portrait...) and its path on the server. */
public class SelfImageInfo implements Serializable {
    public String imgtype;
    public String imgurl;
}
