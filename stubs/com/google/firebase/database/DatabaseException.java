// Stand-in for Firebase Realtime Database: a refused path or value.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
