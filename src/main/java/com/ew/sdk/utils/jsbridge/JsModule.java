/*
 * registerModule reads this name from a fresh instance and files the module's methods under it.
 */
package com.ew.sdk.utils.jsbridge;

/**
 * A group of methods a page may call through the JS bridge: its public static methods, under the
 * module's name.
 */
public interface JsModule {
    String getModuleName();
}
