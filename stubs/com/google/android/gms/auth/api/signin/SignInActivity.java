// Stand-in for Google's sign-in screen (play-services-auth): answers at once with an account of
// this machine, the first Google account the device holds, else the machine's user at its host
// name, and keeps it as the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.net.InetAddress;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = machineAccount();
        getSharedPreferences(GoogleSignIn.PREFS, MODE_PRIVATE).edit().putString(GoogleSignIn.EMAIL, email).apply();
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EMAIL, email));
        finish();
    }

    String machineAccount() {
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length > 0) return accounts[0].name;
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            host = "localhost";
        }
        return System.getProperty("user.name") + "@" + host;
    }
}
