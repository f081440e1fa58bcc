/*
 * Button handler on the info panel that opens the license entry screen as a new activity; a
 * failure to start it is logged instead of thrown.
 */
package sns.myControlPro;

import android.content.Intent;
import android.view.View;

final class LicenseButtonListener implements View.OnClickListener {

    private InfoPanel activity;

    LicenseButtonListener(InfoPanel activity) {
        this.activity = activity;
    }

    public final void onClick(View unused) {
        try {
            final Intent intent = new Intent(this.activity, LicenseApplication.class);
            this.activity.startActivity(intent);
        } catch (Exception e) {
            InfoPanel.log("e", "licenseClick error: " + e.toString());
        }
    }
}
