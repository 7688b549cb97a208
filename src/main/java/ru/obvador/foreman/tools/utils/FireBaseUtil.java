/*
 * Writes a message string as the value at a Firebase Realtime Database path named by cat. Any
 * DatabaseException or other runtime exception is reported to Crashlytics instead of reaching the
 * caller.
 */
package ru.obvador.foreman.tools.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FireBaseUtil {

    public static void toBase(String cat, String msg) {
        try {
            // characters not allowed in database paths are replaced
            DatabaseReference db = FirebaseDatabase.getInstance().getReference(cat.replace('.', '_')
                    .replace('#', ' ')
                    .replace('$', ' ')
                    .replace('[', ' ')
                    .replace(']', ' '));
            // setValue replaces whatever is stored at this path, so repeated calls with the same
            // cat keep only the latest msg.
            db.setValue(msg);
        } catch (DatabaseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (RuntimeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
