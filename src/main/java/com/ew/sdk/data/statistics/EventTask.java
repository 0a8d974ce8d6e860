/*
 * Runs the statistics' work in the order it was submitted, on one background thread.
 */
package com.ew.sdk.data.statistics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The statistics' worker: its tasks run one after another, off the main thread. */
public final class EventTask {

    /**
     * A single daemon thread, so queued tasks run strictly in order and never keep the process
     * alive.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ew-sdk-events");
        thread.setDaemon(true);
        return thread;
    });

    public static void submitTask(Runnable task) {
        // Returns at once; the task runs later on the worker thread.
        worker.execute(task);
    }
}
