// Stand-in for Google Play licensing: the stand-in stores no licence answers, so nothing is
// obfuscated.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
