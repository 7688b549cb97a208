// Stand-in for Firebase Realtime Database: one path of the database.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Replaces the value at this path. */
    public void setValue(Object value) {
        database.values.put(path, value);
    }
}
