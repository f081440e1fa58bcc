/*
 * Handles a tap on a script entry. When the view has a tag and the control view is connected, it
 * sends an ADD_SCRIPT command naming the tag, saves the script as the most recent in preferences,
 * clears the suppress flag and closes any open dialog.
 */
package sns.myControlPro;

import android.content.SharedPreferences;
import android.view.View;

final class AddScriptClickListener implements View.OnClickListener {
	
	private ControlView controlView;
    
    AddScriptClickListener(ControlView v) {
        controlView = v;
    }
    
	@Override
	public final void onClick(View v) {
		try {
			if (v.getTag() != null) {
				if (controlView.connected) {
					String script = v.getTag().toString();
					
					ControlView.sendKey(controlView, "ADD_SCRIPT["+script+"]");
					
					SharedPreferences.Editor prefsEditor = controlView.preferences.edit();
					// Drops the tag's first character before saving, so a tag "xWeb" is stored as
					// "Web".
					prefsEditor.putString("mostrecent_script", script.substring(1));
					prefsEditor.putBoolean("suppress_script_limit", false);
					prefsEditor.commit();
					if (controlView.dialog != null) { controlView.dialog.dismiss(); }
				}
		    }
		} catch (Exception ex) {
	    	ControlView.log("e", "addScript error: "+ex.toString());
	    }
	}
}
