/*
 * Dispatches a choice from a list dialog by its label text. Fixed labels are passed on to
 * ControlView.handleMenuSelection. In a menu whose name contains "Manage Script", "Remove: "
 * entries send a REMOVE_SCRIPT command and text-input entries store a per-script boolean
 * preference. "[ Back ]" in the keymenu reopens the Special Keys dialog.
 */
package sns.myControlPro;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class MenuClickListener implements DialogInterface.OnClickListener {
	
	private ControlView controlView;
	private final CharSequence[] options;
	private final String menuName;
    
	MenuClickListener(ControlView v, CharSequence[] options, String menuName) {
        controlView = v;
        this.options = options;
        this.menuName = menuName;
    }
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which indexes options directly, so this array must be the same one the dialog shows.
		ControlView.log("i", "selected: "+this.options[which].toString());
		
		if (this.options[which].toString().equals("Options")) {
			controlView.handleMenuSelection(null,"Options");
		} else if (this.options[which].toString().equals("Add Script")) {
			controlView.handleMenuSelection(null,"Add Script");
		} else if (this.options[which].toString().equals("Refresh Scripts")) {
			controlView.handleMenuSelection(null,"Refresh Scripts");
		} else if (this.options[which].toString().equals("Capture Screen Shot")) {
			controlView.handleMenuSelection(null,"Capture Screen Shot");
		} else if (this.options[which].toString().equals("Disconnect")) {
			controlView.handleMenuSelection(null,"Disconnect");
		} else if (this.options[which].toString().equals("User Guide")) {
			controlView.handleMenuSelection(null,"User Guide");
		} else if (this.menuName.indexOf("Manage Script") >= 0) {
			if (this.options[which].toString().startsWith("Remove: ")) {
				ControlView.sendKey(controlView, "REMOVE_SCRIPT["+this.options[which].toString().replace("Remove: ","")+"]");
			} else if (this.options[which].toString().indexOf("text input on execution") >= 0) {
				String scriptName = "";
				// The script name comes from the first "Remove: " entry in the same menu: "Remove:
				// My Script" gives "My Script". Without such an entry, nothing is saved.
				for (int i=0; i<this.options.length; i++) {
					if (this.options[i].toString().startsWith("Remove: ")) {
						scriptName = this.options[i].toString().replace("Remove: ", "");
						break;
					}
				}
				if (scriptName.length()>0) {
					SharedPreferences.Editor prefsEditor = controlView.preferences.edit();
					if (this.options[which].toString().startsWith("Enable")) {
						// Spaces are stripped from the key, so "My Script" becomes
						// textfocus_MyScript. A label starting with "Enable" stores true; any
						// other text-input label stores false.
						prefsEditor.putBoolean("textfocus_"+scriptName.replace(" ",""), true);
					} else {
						prefsEditor.putBoolean("textfocus_"+scriptName.replace(" ",""), false);
					}
					prefsEditor.commit();
				}
			}
		} else if (this.options[which].toString().equals("[ Back ]")) {
			// Outside the keymenu, "[ Back ]" does nothing here.
			if (this.menuName.equals("keymenu")) {
				controlView.showDialog("Special Keys","");
			}
		}
	}
}
