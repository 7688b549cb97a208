package ru.obvador.foreman.tools;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.obvador.foreman.tools.utils.FireBaseUtil;
import ru.obvador.foreman.tools.utils.Logger;

public class MyLicenseCheckerCallback implements LicenseCheckerCallback {
    
    private static final String BASE64_PUBLIC_KEY =  "YOUR_BASE64_PUBLIC_KEY";
    private boolean checkingLicense;
    private boolean licensed;
    private boolean didCheck;
    private String deviceId;
    
    
    public void doCheck(Context ctx) {
        byte[] SALT = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        deviceId = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        MyLicenseCheckerCallback licenseCheckerCallback = this;
        LicenseChecker mChecker = new LicenseChecker(ctx,
                new ServerManagedPolicy(ctx, new AESObfuscator(SALT,
                        ctx.getPackageName(),
                        deviceId)),
                BASE64_PUBLIC_KEY);
        
        mChecker.checkAccess(licenseCheckerCallback);
        Logger.L(deviceId);
    }
    
    @Override
    public void allow(int reason) {
        Log.d("dddd", "Accepted!");
        FirebaseCrashlytics.getInstance().log("Accepted!");
        // Should allow user access.
        this.licensed = true;
        this.checkingLicense = false;
        this.didCheck = true;
    }
    
    @Override
    public void dontAllow(int reason) {
        Log.d("dddd", "Denied!");
        Log.d("dddd", "Reason for denial: " + reason);
        FirebaseCrashlytics.getInstance().log("Denied!");
        // send runs before licensed is set to false, so it reports the value held before this
        // denial: false on a fresh instance, true if an earlier check on this instance allowed
        // access.
        send();
        this.licensed = false;
        this.checkingLicense = false;
        this.didCheck = true;
    }
    
    @Override
    public void applicationError(int errorCode) {
        Log.d("dddd", "Error: " + errorCode);
        // A licensing error counts as licensed, but didCheck stays false, which marks the outcome
        // as not coming from a completed check.
        this.licensed = true;
        this.checkingLicense = false;
        this.didCheck = false;
        
    }
    
    public void send (){
        // Passes the device id and the licensed flag, converted to the text true or false, to
        // FireBaseUtil.toBase.
        FireBaseUtil.toBase(deviceId, this.licensed+"");
    }
    
    
}
