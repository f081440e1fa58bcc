// Stand-in for the licensing library, which no registry serves: only the members that
// LicenseResolver and LicenseThread use. Its check always refuses.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
    }

    /** There is no licensing server here: every check is refused. */
    public void checkAccess(p callback) {
        callback.b("NOT_LICENSED");
    }
}
