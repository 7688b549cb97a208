/*
 * Writes any object, null included, to the debug log under one fixed tag.
 */
package ru.obvador.foreman.tools.utils;

import android.util.Log;

public class Logger {
    public static void L(Object o) {
        String TAG = "dddd";

        Log.d(TAG, String.valueOf(o));
    }
}
