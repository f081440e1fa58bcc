/*
 * Forwards a touch on ControlView's text field as an "Add Script" key, but only while
 * addScriptEnabled is set and only for the initial press.
 */
package sns.myControlPro;

import android.view.MotionEvent;
import android.view.View;

/**************************************************************************************************
 * This class performs an action when the text field of ControlView is touched
 *
 **************************************************************************************************
 */
final class TextScriptsTouchListener implements View.OnTouchListener {

	private ControlView mCv;
	TextScriptsTouchListener(ControlView cv) { mCv = cv; }

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		try {
			// Only ACTION_DOWN triggers the key, so the other actions of a gesture do not send it
			// again.
			if (mCv.addScriptEnabled && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				ControlView.log("i", "ADD SCRIPT (text)");
				mCv.handleKey("Add Script", "");
			}
		} catch (Exception e) {
			ControlView.log("e", "text_scripts.onTouch error: " + e.toString());
		}
		// Returning false leaves the event unconsumed, so the text field still receives its normal
		// touch handling.
		return false;
	}
}
