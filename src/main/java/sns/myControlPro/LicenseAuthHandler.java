/*
 * Handler for the license screen's key check. A status containing the authenticated marker clears
 * both pending flags in myControlPro, and any other status is only logged. Unlike the script-side
 * handler, it starts no further request.
 */
package sns.myControlPro;

import android.os.Handler;
import android.os.Message;

final class LicenseAuthHandler extends Handler {

    /** The activity. */
    private LicenseApplication activity;

    LicenseAuthHandler(LicenseApplication licenseActivity) {
        this.activity = licenseActivity;
    }

    public final void handleMessage(Message msg) {
        String tempStatus;

        try {
            // A bundle without "status" leaves this null, so the test below throws and the catch
            // logs it with both flags left as they were.
            tempStatus = msg.getData().getString("status");

            if (tempStatus.indexOf("[authenticated]") >= 0) {
                LicenseApplication.log("i", "authentic key verified");
                myControlPro.pendingFlagK = false;
                myControlPro.pendingFlagL = false;
            } else {
                LicenseApplication.log("i",
                        "key was not authentic " + tempStatus);
            }
        } catch (Exception e) {
            LicenseApplication.log("e",
                    "handler_keyAuthentication error: " + e.toString());
        }
    }
}
