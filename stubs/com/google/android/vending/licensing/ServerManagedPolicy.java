// Stand-in for Google Play licensing: the licence server refuses every check (see LicenseChecker),
// so there is no answer to keep.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
