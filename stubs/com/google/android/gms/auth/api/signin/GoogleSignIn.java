// Stand-in for Google sign-in (play-services-auth): no Google service is reached. Signing in
// answers with an account of this machine (see SignInActivity), which keeps the last signed-in
// account in the preferences file "google_sign_in".
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String PREFS = "google_sign_in", EMAIL = android.accounts.AccountManager.KEY_ACCOUNT_NAME;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /** The account that SignInActivity returned. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EMAIL);
        if (email == null) return Tasks.forException(new IllegalStateException("sign-in cancelled"));
        return Tasks.forResult(new GoogleSignInAccount(email));
    }

    /** Null until an account has signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }
}
