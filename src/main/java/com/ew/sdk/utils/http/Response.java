/*
 * HttpClient.execute builds it after a 2xx status, with the body fully read into memory, and keeps
 * the request it answers for the callback.
 */
package com.ew.sdk.utils.http;

/** A successful response: its status code and its whole body. */
public class Response {

    public final Request request;
    public final int code;
    public final byte[] responseContent;

    public Response(Request request, int code, byte[] responseContent) {
        this.request = request;
        this.code = code;
        this.responseContent = responseContent;
    }
}
