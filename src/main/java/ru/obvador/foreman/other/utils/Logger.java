/*
 * Writes any object's string form to the debug log under a fixed tag; a null object is logged as
 * "null".
 */
package ru.obvador.foreman.other.utils;

import android.util.Log;

public class Logger {
    public static void L(Object o){
        Log.d("dddd", String.valueOf(o));
    }
}
