/*
 * Static helpers that read the app's own package info. Each one catches a missing-package error,
 * prints it and returns a fallback instead of throwing.
 */
package ru.obvador.foreman.other;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Build;

public class Info {
	public static String ver_api(Context cnt){
		String ver=null, api=null;
		try {
			ver=cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0).versionName;
			api=String.valueOf(Build.VERSION.SDK_INT);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// On failure both parts stay null, which gives "null API: null".
		return ver + " API: "+api;
	}
	
	public static String ver(Context cnt){
		String ver=null;
		try {
			ver=cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return ver;
	}
	public static int ver_code(Context cnt){
        // Returns 0 when the package lookup fails, the same value FirstStart reads as no stored
        // version.
        int ver_code=0;
        try {
            ver_code=cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver_code;
    }

    public static Signature[] signatures(Context cnt){
		// Starts as an empty array, which is what gets returned if the lookup fails.
		Signature[] s=new Signature[0];
		try {
			s= cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return s;
	}
}
