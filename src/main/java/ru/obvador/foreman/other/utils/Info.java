/*
 * Reports device and app identity: the Android ID, a manufacturer, model and OS release string,
 * the app version name and code, the API level and the signing signatures. Each version or
 * signature lookup asks the PackageManager about the app's own package. If that lookup throws
 * NameNotFoundException, the exception is recorded in Crashlytics and the method returns the value
 * its local variable started with.
 */
package ru.obvador.foreman.other.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Info {

    /**
     * Returns Settings.Secure.ANDROID_ID read through the caller's content resolver.
     */
    @SuppressLint({"HardwareIds", "HardwareIds"})
    public static String deviceId(Context context){
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    public static String model() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        // Result has the form "<manufacturer> <model> <release>", with single spaces between the
        // parts.
        return manufacturer + " " + model + " " + version;
    }
    /**
     * Returns null when the package lookup fails.
     */
    public static String ver(Context ctx){
        String version = null;
        try {
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return version;
    }
    public static String ver_api(Context ctx){
        String apiVersion = null, version = null;
        try {
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            version = packageInfo.versionName;
            // The API level is assigned inside the try, so a failed lookup leaves it null as well
            // and the result becomes "null API: null".
            apiVersion = String.valueOf(Build.VERSION.SDK_INT);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return version + " API: " + apiVersion;
    }
    /**
     * Reads the int versionCode field; returns 0 if the lookup fails.
     */
    public static int ver_code(Context ctx){
        int versionCode = 0;
        try {
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return versionCode;
    }
    public static Signature[] signatures(Context context){
        // Starts as an empty array, so a failed lookup returns an empty array rather than null.
        Signature[] sigorig = new Signature[0];
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            sigorig = packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return sigorig;
    }
}
