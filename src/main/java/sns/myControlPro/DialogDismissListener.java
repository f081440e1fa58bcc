/*
 * Click handler that closes the dialog given to its constructor, whichever view it is attached to
 * and without looking at that view.
 */
package sns.myControlPro;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
    private final Dialog dlg;
    private InfoPanel activity;

    DialogDismissListener(InfoPanel activity, Dialog dialog) {
        this.activity = activity;
        dlg = dialog;
    }

    public final void onClick(View unused) {
        // dismiss dialog
        dlg.dismiss();
    }
}
