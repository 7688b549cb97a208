// Stand-in for Google Play licensing (the licence server can't be had here): every check is
// refused, as the licence server refuses an app it holds no licence for.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** Policy's code for a refused licence. */
    private static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }
}
