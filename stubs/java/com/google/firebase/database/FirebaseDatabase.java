package com.google.firebase.database;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Firebase Realtime Database (a Firebase service that can't run here): values kept
 * by path ("root/child") in this process, as JSON.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
