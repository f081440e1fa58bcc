/*
 * Turns edits to ControlView's text input into key commands for the remote side. beforeTextChanged
 * records where the edit starts and the text length before it. afterTextChanged compares the new
 * length with those values and sends either the one inserted character or BKSP. Nothing is sent
 * while ignoreTextChanges is set.
 */
package sns.myControlPro;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;

final class TextChangeWatcher implements TextWatcher {

	private ControlView controlView;

	/* ---------------------------------------------------------------------------------------- */
	TextChangeWatcher(ControlView controlView) {
		/* ---------------------------------------------------------------------------------------- */
		this.controlView = controlView;
	}
	
	/* ---------------------------------------------------------------------------------------- */
	@Override
	public final void afterTextChanged(Editable s) {
		/* ---------------------------------------------------------------------------------------- */
		
		try {

			int lc = 0;

			if (!controlView.ignoreTextChanges) {

				lc = s.toString().length();

				// Example: with "ab" (length 2), typing c at start 2 gives length 3, which is
				// above both 2 and 2, so "c" is sent; a paste still sends only its first
				// character.
				if (lc > controlView.changeStart && lc > controlView.previousLength) {

                    // forward the typed character
					String newKey = s.toString().substring(controlView.changeStart, controlView.changeStart + 1);

                    controlView.sendCommand(newKey);

				} else if (lc < controlView.previousLength && (lc > 0 || controlView.previousLength == 1)) {
					// Build.VERSION.SDK is parsed as an integer, and BKSP is sent only on API
					// levels up to GINGERBREAD_MR1.
					if (Integer.valueOf(Build.VERSION.SDK).intValue() <= Build.VERSION_CODES.GINGERBREAD_MR1) {
						// backspace
                        controlView.sendCommand("BKSP");
					}
				}
			}
			
		} catch (Exception e) {

    		ControlView.log("e","text.afterTextChanged error: " + e.toString());

		}
	}

	/* ---------------------------------------------------------------------------------------- */
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		/* ---------------------------------------------------------------------------------------- */
	}
	
	/* ---------------------------------------------------------------------------------------- */
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		/* ---------------------------------------------------------------------------------------- */
		
		// remember where the change starts and the current text length -- see afterTextChanged
		controlView.changeStart = start;
		controlView.previousLength = controlView.textInput.getText().length();

	}


}
