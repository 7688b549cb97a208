/*
 * Debug-logs any object's String.valueOf form, null included, under the tag "dddd".
 */
package ru.obvador.foreman.other;

import android.util.Log;

public class Logger {

	public static void L(Object o){
		Log.d("dddd",String.valueOf(o));
	}

}
