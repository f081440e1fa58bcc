/*
 * Close button for the license screen: it submits the entered key first and then finishes the
 * activity, so the key is sent before the screen goes away.
 */
package sns.myControlPro;

import android.view.View;

final class LicenseCloseClickListener implements android.view.View.OnClickListener {
    private LicenseApplication activity;

    LicenseCloseClickListener(LicenseApplication activity) {
        this.activity = activity;
    }

    public final void onClick(View unused) {
        LicenseApplication.submitKey(this.activity);
        this.activity.finish();
    }
}
