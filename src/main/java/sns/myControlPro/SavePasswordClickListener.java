/*
 * Writes the save-passwords checkbox into shared preferences each time the box is clicked, so the
 * stored flag follows the box's checked state. A failed write is logged, not thrown.
 */
package sns.myControlPro;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

final class SavePasswordClickListener implements android.view.View.OnClickListener {
    private final SharedPreferences prefs;
    private final CheckBox checkBox;
    private myControlPro activity;

    SavePasswordClickListener(myControlPro activity, SharedPreferences prefs,
            CheckBox savePasswordCheckbox) {
        this.activity = activity;
        this.prefs = prefs;
        checkBox = savePasswordCheckbox;
    }

    public final void onClick(View unused) {
        try {
            final SharedPreferences.Editor editor = this.prefs.edit();
            editor.putBoolean("save_passwords", this.checkBox.isChecked());
            // commit writes synchronously, so a read of "save_passwords" made right after this
            // click already sees the new value.
            editor.commit();
        } catch (Exception e) {
            myControlPro.log("e", "mycheck.onClick error: " + e.toString());
        }
    }
}
