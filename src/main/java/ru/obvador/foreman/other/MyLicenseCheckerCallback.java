package ru.obvador.foreman.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.obvador.foreman.other.utils.FireBaseUtil;
import ru.obvador.foreman.other.utils.Logger;

public class MyLicenseCheckerCallback implements LicenseCheckerCallback {

    /**
     * Changed only by the callback methods; false until one of them runs, then true after allow or
     * applicationError and false after dontAllow.
     */
    public boolean licensed;
    public String androidId;

    @Override
    public void allow(int reason) {
        Log.d("dddd", "Accepted!");
        FirebaseCrashlytics.getInstance().log("Accepted!");
        licensed = true;
    }

    @Override
    public void dontAllow(int reason) {
        Log.d("dddd", "Denied!");
        Log.d("dddd", "Reason for denial: " + reason);
        FirebaseCrashlytics.getInstance().log("Denied!");
        send();
        licensed = false;
    }

    @Override
    public void applicationError(int errorCode) {
        Log.d("dddd", "Error: " + errorCode);
        // A licensing error, unlike a denial, leaves the user treated as licensed.
        licensed = true;
    }

    @SuppressLint("HardwareIds")
    public void doCheck(Context context) {

        // Placeholder salt: replace with the app's own 20 random bytes
        byte[] SALT = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };

        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        LicenseCheckerCallback mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
        LicenseChecker mChecker = new LicenseChecker(
                context,  new ServerManagedPolicy(context,
                new AESObfuscator(SALT, context.getPackageName(), androidId)),
                BASE64_PUBLIC_KEY);
        // The check completes asynchronously, and its result goes to the callback instance created
        // above.
        mChecker.checkAccess(mLicenseCheckerCallback);
        Logger.L(androidId);
    }

    /**
     * Sends licensed as the text "true" or "false"; androidId stays null unless doCheck has run on
     * this same instance.
     */
    public void send() {
        FireBaseUtil.toBase(androidId, licensed + "");
    }
}
