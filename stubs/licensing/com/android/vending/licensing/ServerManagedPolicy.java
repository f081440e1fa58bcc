// Stand-in for the licensing library, which no registry serves: only the members that
// LicenseResolver and LicenseThread use. Its check always refuses.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
