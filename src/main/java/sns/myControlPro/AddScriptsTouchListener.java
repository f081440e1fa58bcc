/*
 * Forwards a touch on the add-script button to ControlView as an "Add Script" key, but only while
 * ControlView's addScriptEnabled flag is set and only for the initial press of the touch.
 */
package sns.myControlPro;

import android.view.MotionEvent;
import android.view.View;

/**************************************************************************************************
 * This class performs an action when the add script button of ControlView is touched
 *
 **************************************************************************************************
 */
final class AddScriptsTouchListener implements View.OnTouchListener {
	
	private ControlView mCv;
	AddScriptsTouchListener(ControlView cv) { mCv = cv; }
	
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		try {
			// Only the ACTION_DOWN event triggers the key, so other actions of the same gesture
			// fall through without sending it again.
			if (mCv.addScriptEnabled && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				ControlView.log("i", "ADD SCRIPT");
				mCv.handleKey("Add Script", "");
			}
		} catch (Exception e) {
			ControlView.log("e", "add_scripts.onTouch error: " + e.toString());
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
