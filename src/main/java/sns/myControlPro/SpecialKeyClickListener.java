/*
 * Handles taps on the special-keys dialog, choosing the action by each view's tag. CAPS, NUM and
 * SCROLL flip a lock flag in ControlView, send the matching _ON or _OFF command and swap the key
 * background. CANCEL saves which page was open and closes the dialog. OPTIONS and the 1/3, 2/3,
 * 3/3 keys close the dialog and open the key menu or the next page. CTRL, ALT and SHIFT are left
 * to TouchKeyListener, and any other tag is sent as a key.
 */
package sns.myControlPro;

import android.content.SharedPreferences;
import android.view.View;

final class SpecialKeyClickListener implements View.OnClickListener {
	
	private ControlView controlView;
    
    SpecialKeyClickListener(ControlView v) {
        controlView = v;
    }
    
	@Override
	public final void onClick(View v) {
		try {
			if (v.getTag() != null) {
				String tag = v.getTag().toString();
				if (tag.equals("CAPS")) {
					// The flag flips before anything is sent, so the command and the background
					// both reflect the new state.
					controlView.capsLock = !controlView.capsLock;
					if (controlView.capsLock) {
						ControlView.sendKey(controlView, "CAPS_ON");
						v.setBackgroundResource(R.drawable.blank_key_on);
					} else {
						ControlView.sendKey(controlView, "CAPS_OFF");
						v.setBackgroundResource(R.drawable.blank_key_off);
					}
					// Only caps lock writes to the status line; the NUM and SCROLL branches leave
					// it as it is.
					if (controlView.statusText != null) {
						if (controlView.capsLock) {
							controlView.statusText.setText(" Server Caps lock is ON");
						} else { 
							controlView.statusText.setText(" ");
						}
					}
				} else if (tag.equals("NUM")) {
					controlView.numLock = !controlView.numLock;
					if (controlView.numLock) {
						ControlView.sendKey(controlView, "NUM_ON");
						v.setBackgroundResource(R.drawable.blank_key_on);
					} else {
						ControlView.sendKey(controlView, "NUM_OFF");
						v.setBackgroundResource(R.drawable.blank_key_off);
					}
				} else if (tag.equals("SCROLL")) {
					controlView.scrollLock = !controlView.scrollLock;
					if (controlView.scrollLock) {
						ControlView.sendKey(controlView, "SCROLL_ON");
						v.setBackgroundResource(R.drawable.blank_key_on);
					} else {
						ControlView.sendKey(controlView, "SCROLL_OFF");
						v.setBackgroundResource(R.drawable.blank_key_off);
					}
				} else if (tag.equals("CANCEL")) {
					if (controlView.dialog != null && controlView.dialog.isShowing()) {
						// Saved as keyindex 1, 2 or 3. Any page name other than Special Keys 2 or
						// 3 maps to 1.
						int keyIndex = 1;
						if (controlView.currentKeyMenu.equals("Special Keys 2")) { keyIndex = 2; }
						else if (controlView.currentKeyMenu.equals("Special Keys 3")) { keyIndex = 3; }
						SharedPreferences.Editor prefsEditor = controlView.preferences.edit();
						prefsEditor.putInt("keyindex", keyIndex);
						prefsEditor.commit();
						controlView.dialog.dismiss();
					}
				} else if (tag.equals("OPTIONS")) {
					if (controlView.dialog != null && controlView.dialog.isShowing()) { controlView.dialog.dismiss(); }
					controlView.showMenu("keymenu","");
				} else if (tag.equals("1/3")) {
					if (controlView.dialog != null && controlView.dialog.isShowing()) { controlView.dialog.dismiss(); }
					controlView.showDialog("Special Keys 2","");
				} else if (tag.equals("2/3")) {
					if (controlView.dialog != null && controlView.dialog.isShowing()) { controlView.dialog.dismiss(); }
					controlView.showDialog("Special Keys 3","");
				} else if (tag.equals("3/3")) {
					if (controlView.dialog != null && controlView.dialog.isShowing()) { controlView.dialog.dismiss(); }
					controlView.showDialog("Special Keys 1","");
				} else if (tag.equals("CTRL") || tag.equals("ALT") || tag.equals("SHIFT")) {
					//handled in onTouch
				} else if (tag.equals("SPACE")) {
					// SPACE is sent as a literal space, not as a braced key name.
					ControlView.sendKey(controlView," ");
				} else {
					// One-character tags are sent as typed text and longer ones as a braced key
					// name: "a" goes as a, "F5" as {F5}.
					if (tag.length() == 1) {
						ControlView.sendKey(controlView, tag);
					} else {
						ControlView.sendKey(controlView, "{"+tag+"}");
					}
				} 
		    }
		} catch (Exception ex) {
	    	ControlView.log("e", "specialKey error: "+ex.toString());
	    }
	}

}
