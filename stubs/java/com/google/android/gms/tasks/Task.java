package com.google.android.gms.tasks;

import com.google.firebase.StandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' task (part of the Firebase stand-in): work that completes
 * once, successfully or with an exception; its listeners are told on the main thread.
 */
public class Task<T> {

    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Returns the stored value even when incomplete or failed, unlike Play services, which throws
     * then.
     */
    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        StandIn.MAIN.post(() -> listener.onComplete(this));
        return this;
    }

    /** Completes the task: with the result, or failed when exception isn't null. */
    public void complete(T result, Exception exception) {
        // Public here; Play services completes tasks through TaskCompletionSource.
        List<OnCompleteListener<T>> toTell;
        synchronized (this) {
            this.complete = true;
            this.result = result;
            this.exception = exception;
            toTell = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> listener : toTell) {
            StandIn.MAIN.post(() -> listener.onComplete(this));
        }
    }
}
