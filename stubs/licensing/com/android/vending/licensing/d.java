// Stand-in for the licensing library, which no registry serves: only the members that
// LicenseResolver and LicenseThread use. Its check always refuses.
package com.android.vending.licensing;

/** The licence checker handed to the callback. */
public class d {
}
