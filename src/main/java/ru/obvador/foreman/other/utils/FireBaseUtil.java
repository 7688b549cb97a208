/*
 * Writes one string value to Firebase Realtime Database under a path built from the key, and
 * records any thrown exception in Crashlytics instead of passing it on.
 */
package ru.obvador.foreman.other.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;

public class FireBaseUtil {

    /** Save key and value into Firebase Realtime Database */
    public static void toBase(String key, String value){
        try {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            // Realtime Database paths cannot contain '.', '#', '$', '[' or ']'. So '.' becomes '_'
            // and the rest become spaces; for example "a.b#c" becomes "a_b c".
            database.getReference(key.replace('.', '_')
                    .replace('#', ' ')
                    .replace('$', ' ')
                    .replace('[', ' ')
                    .replace(']', ' ')
            ).setValue(value);
        }catch (DatabaseException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }catch (RuntimeException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
