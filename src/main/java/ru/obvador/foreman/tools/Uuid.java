/*
 * Gives the app a stable random identifier: the first call creates a UUID and stores it under the
 * key UUID in the default SharedPreferences, and later calls from any instance return the stored
 * value.
 */
package ru.obvador.foreman.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class Uuid {
    private SharedPreferences SP;
    
    public Uuid(Context context){
        SP = PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    public String getString() {
        String uuid = SP.getString("UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SP.edit().putString("UUID", uuid).apply();
        }
        return uuid;
    }
}
