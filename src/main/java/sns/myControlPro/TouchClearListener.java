/*
 * When the view is touched and clearOnTouch is set, empties ControlView's text input and resets
 * the flag, so the clearing happens only once per setting.
 */
package sns.myControlPro;

import android.view.MotionEvent;
import android.view.View;

final class TouchClearListener implements View.OnTouchListener {

	private ControlView controlView;

	/* --------------------------------------------------------------------------------------- */
	TouchClearListener(ControlView controlView) {
		/* --------------------------------------------------------------------------------------- */

		this.controlView = controlView;
	}

	/* --------------------------------------------------------------------------------------- */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		/* --------------------------------------------------------------------------------------- */

		try {

			if (controlView.clearOnTouch) {

                controlView.textInput.setText("");
                controlView.clearOnTouch = false;

			}

		} catch (Exception e) {

			ControlView.log("e","text.onTouch error: " + e.toString());

		}

		// Returning false leaves the event unconsumed, so the view's normal touch handling, such
		// as focus and cursor placement, still runs.
		return false;
	}
	
}
