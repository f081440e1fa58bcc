// Stand-in for the licensing library, which no registry serves: only the members that
// LicenseResolver and LicenseThread use. Its check always refuses.
package com.android.vending.licensing;

/** The callback of a licence check. */
public interface p {
    void a(d checker);

    void a(v responseCode);

    void a(String responseData);

    void b(String responseData);

    void c(String responseData);
}
