// Stand-in for Firebase Realtime Database (not served here): keeps the values written in memory
// for the life of the process, by path.
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final Map<String, Object> values = new ConcurrentHashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Paths may not hold '.', '#', '$', '[' or ']', as in Firebase. */
    public DatabaseReference getReference(String path) {
        if (path.matches(".*[.#$\\[\\]].*"))
            throw new DatabaseException("Invalid Firebase Database path: " + path);
        return new DatabaseReference(this, path);
    }
}
