/*
 * Ends the owning activity once a dialog closes, but only when that dialog's message contains
 * "Connection Lost"; dismissing a dialog with any other message leaves the activity running.
 */
package sns.myControlPro;

import android.app.Activity;
import android.content.DialogInterface;

final class ConnectionLostDismissListener implements DialogInterface.OnDismissListener {
    private final String message;
    private Activity activity;

    ConnectionLostDismissListener(Activity activity, String dlgMsg) {
        this.activity = activity;
        message = dlgMsg;
    }

    public final void onDismiss(DialogInterface unused) {

        if (message.indexOf("Connection Lost") >= 0) {
            this.activity.finish();
        }
    }
}
