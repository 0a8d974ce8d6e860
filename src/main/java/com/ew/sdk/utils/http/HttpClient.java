/*
 * Runs GET requests off the caller's thread. get queues a task on a pool of three daemon worker
 * threads, and that task calls execute. execute opens the connection, rejects any status outside
 * 200 to 299 and reads the whole body into a Response. The Response or the IOException then goes
 * to the callback on that same worker thread, so a callback that touches the UI has to switch
 * threads itself.
 */
package com.ew.sdk.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's HTTP client: requests run on worker threads and their outcome goes to the callback
 * there. A status other than 2xx is a failure.
 */
public final class HttpClient {

    private static final int TIMEOUT_MS = 15000;
    /**
     * At most three requests run at once and the rest wait in the pool's queue. The threads are
     * daemons, so they never keep the process alive.
     */
    private static final ExecutorService workers = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "ew-sdk-http");
        thread.setDaemon(true);
        return thread;
    });

    public static void get(Request request, Callback callback) {
        workers.execute(() -> {
            Response response;
            try {
                response = execute(request);
            } catch (IOException e) {
                callback.onFailure(request, e);
                return;
            }
            callback.onResponse(response);
        });
    }

    static Response execute(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            // Throwing here still runs the finally below, so the connection is disconnected. get
            // then hands this exception to onFailure; for example, a 404 arrives as "HTTP 404 for
            // " followed by the URL.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + request.url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop. Each pass appends only
                // the n bytes actually read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return new Response(request, code, body.toByteArray());
            }
        } finally {
            connection.disconnect();
        }
    }
}
