/*
 * Reads identification values for the app and the device from the PackageManager, the Build
 * constants and the secure settings, each through a static call that needs only a Context. The
 * version readers and the signatures reader all look up the app's own package. When that lookup
 * fails, they record the exception with Crashlytics and return a fallback value instead of
 * throwing.
 */
package ru.obvador.foreman.tools.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Info {

    public static String ver_api (Context context) {
        // Both values start as null, and the SDK level is only set after the package lookup
        // succeeds, so a failed lookup yields the text "null API: null".
        String version = null, api = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            api = String.valueOf(Build.VERSION.SDK_INT);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return version + " API: " + api;
    }

    public static String ver (Context context) {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return version;
    }

    public static int ver_code (Context context) {
        // Zero is returned when the package lookup fails.
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return version;
    }

    public static String model () {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }

    public static String deviceId (Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static Signature[] signatures (Context context) {
        // An empty array rather than null is returned if the lookup fails, and GET_SIGNATURES is
        // the flag that makes the PackageManager fill the signatures field.
        Signature[] signatures = {};
        try {
            signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return signatures;
    }
}
