package com.google.firebase.auth;

import android.content.SharedPreferences;

import com.google.firebase.StandIn;

import java.util.UUID;

/**
 * Stand-in for Firebase Auth (a sign-in service that can't run here): an anonymous user whose
 * id is made once and kept in the app's preferences.
 */
public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Never null here: a user is made on first call, unlike Firebase Auth, which gives null before
     * sign-in.
     */
    public synchronized FirebaseUser getCurrentUser() {
        SharedPreferences prefs = StandIn.app().getSharedPreferences("firebase_auth_stand_in", 0);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
            prefs.edit().putString("uid", uid).apply();
        }
        return new FirebaseUser(uid);
    }
}
