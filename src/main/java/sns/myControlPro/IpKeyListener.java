/*
 * Lets the Enter key on the IP field press the connect button.
 */
package sns.myControlPro;

import android.view.KeyEvent;
import android.view.View;

final class IpKeyListener implements View.OnKeyListener {
    private myControlPro activity;

    IpKeyListener(myControlPro activity) {
        this.activity = activity;
    }

    public final boolean onKey(View unused, int keyCode, KeyEvent event) {
        // Only the key-down event clicks, so one Enter press connects once; returning true
        // consumes the key.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            this.activity.connectButton.performClick();
            return true;
        } else {
            return false;
        }
    }
}
