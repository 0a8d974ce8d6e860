/*
 * Carries the one URL that HttpClient.execute opens; the field is final once built.
 */
package com.ew.sdk.utils.http;

/** A GET request for a URL. */
public class Request {

    public final String url;

    public Request(String url) {
        this.url = url;
    }
}
