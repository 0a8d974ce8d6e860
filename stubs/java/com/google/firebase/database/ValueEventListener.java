package com.google.firebase.database;

/** Stand-in for Firebase Database's value listener (part of the Firebase stand-in). */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
