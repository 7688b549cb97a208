// Stand-in for Google's token service (play-services-auth), which GoogleAccountCredential asks for
// OAuth tokens: no Google service is reached; the token names the account and the scope, and the
// local Drive server (stubs/drive_server) refuses requests that carry none.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) {
        return accountName + " " + scope;
    }

    public static void clearToken(Context context, String token) {
    }
}
