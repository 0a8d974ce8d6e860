package com.google.android.gms.tasks;

/** Stand-in for Google Play services' task listener (part of the Firebase stand-in). */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
