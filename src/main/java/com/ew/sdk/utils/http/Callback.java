/*
 * Receives the result of one HttpClient request: a failure or a response.
 */
package com.ew.sdk.utils.http;

import java.io.IOException;

/** The outcome of a request, told on the client's worker thread. */
public interface Callback {

    void onFailure(Request request, IOException e);

    void onResponse(Response response);
}
