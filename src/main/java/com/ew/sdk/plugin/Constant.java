/*
 * Global mutable settings read across the SDK. AppStart writes them at start and applyConfig
 * writes them from the configuration. The class also has URL builders that join a server root with
 * a path. Nothing is synchronised, so writes and reads are expected on the main thread.
 */
package com.ew.sdk.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** The SDK's settings, filled at start by AppStart from the manifest, the device and the configuration. */
public class Constant {

    /** The SDK's server, "scheme://host[:port]" (manifest meta-data "ew_sdk_domain"). */
    public static String currentDomain;
    public static String language;
    /** Where downloaded resources (templates, images) are kept. */
    public static String publicResourceDir;
    /**
     * Set to the app's package name at start.
     */
    public static String pubid;
    public static String pub_account;
    public static String appkey;
    /** The app's own icon (a URL), shown in its notifications. */
    public static String icon;
    /**
     * Starts at 1 until something changes it.
     */
    public static int taskType = 1;
    /** The player's tags, categories and ages ("a,b,c") for the task filters; none unless the game sets them. */
    public static String tags;
    public static String tagTask;
    public static String categoryTask;
    public static String ages;
    /** When the configuration was last updated, in s. */
    public static long startUpdateTime;
    public static String ip;
    public static int agreeChildren;
    public static int iseu;
    public static boolean agreePolicy;
    public static boolean confirm_gdpr;
    /** When the SDK started, in ms. */
    public static long appStartTime;
    /**
     * Filled at start with installed package names; AppStart only adds to it.
     */
    public static Collection<String> INSTALL_PACKAGE_NAMES = new ArrayList<>();
    /**
     * Merged from each applied configuration's markets object and keyed by store name.
     */
    public static Map<String, MarketInfo> marketInfos = new HashMap<>();

    /** The URL of a resource on the server: a path from its root. */
    public static String getUrlResource(String domain, String path) {
        return domain + (path.startsWith("/") ? "" : "/") + path;
    }

    /** An image's URL: as given when it is absolute, else on the SDK's server. */
    public static String getImageUrl(String image) {
        return image.startsWith("http://") || image.startsWith("https://") ? image : getUrlResource(currentDomain, image);
    }

    /** The URL of a template zip on the server. */
    public static String getUrlTemplate(String domain, String path) {
        // Same joining as getUrlResource.
        return getUrlResource(domain, path);
    }
}
