package ru.obvador.foreman.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * Gives a stable per-install identifier. getString returns the UUID stored under "UUID" in the
 * default preferences, creating and saving a random one on the first call. Later calls and
 * launches get the same value until the app data is cleared.
 */
public class Uuid {

    public SharedPreferences prefs;

    public Uuid(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString() {
        String uuid = prefs.getString("UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("UUID", uuid).apply();
        }
        return uuid;
    }
}
