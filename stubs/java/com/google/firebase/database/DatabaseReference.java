package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;
import com.google.gson.Gson;

/** Stand-in for Firebase Database's reference (part of the Firebase stand-in): one path. */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    /** Stores the value (as JSON); the task completes on the main thread. */
    public Task<Void> setValue(Object value) {
        // Kept only in this process's map, not sent to a server as Firebase does; the task
        // completes at once.
        Task<Void> task = new Task<>();
        if (value == null) {
            database.values.remove(path);
        } else {
            database.values.put(path, new Gson().toJson(value));
        }
        task.complete(null, null);
        return task;
    }

    /** Tells the listener, on the main thread, the value at this path. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        String json = database.values.get(path);
        StandIn.MAIN.post(() -> listener.onDataChange(new DataSnapshot(json)));
    }
}
