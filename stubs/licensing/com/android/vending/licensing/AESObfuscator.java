// Stand-in for the licensing library, which no registry serves: only the members that
// LicenseResolver and LicenseThread use. Its check always refuses.
package com.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
