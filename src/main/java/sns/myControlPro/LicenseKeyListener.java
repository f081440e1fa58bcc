/*
 * Key handler for the license field that submits the key on Enter or an unknown key code, for both
 * press and release events. It returns false, so the field still handles every key normally.
 */
package sns.myControlPro;

import android.view.KeyEvent;
import android.view.View;

final class LicenseKeyListener implements View.OnKeyListener {
    private LicenseApplication activity;

    LicenseKeyListener(LicenseApplication activity) {
        this.activity = activity;
    }

    public final boolean onKey(View unused, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            LicenseApplication.submitKey(this.activity);
        }
        return false;
    }
}
