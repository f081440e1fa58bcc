/*
 * Sends press and release commands for the CTRL, ALT and SHIFT keys from raw touch events: the -D
 * command on finger down, and the -U command on lift or cancel. Touches on these three tags are
 * always consumed. Any other tag returns false and falls through to normal click handling.
 */
package sns.myControlPro;

import android.view.MotionEvent;
import android.view.View;

final class TouchKeyListener implements View.OnTouchListener {
	
	private ControlView controlView;
    
    TouchKeyListener(ControlView v) {
        controlView = v;
    }
    	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		try {
			if (v.getTag() != null) {
				String tag = v.getTag().toString();
				int action = event.getAction();
				
				if (tag.equals("CTRL")) {
					if (action == MotionEvent.ACTION_DOWN) {
						ControlView.sendKey(controlView, "CTRL-D");
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						ControlView.sendKey(controlView, "CTRL-U");
					}
					// Consuming the event stops the view's own touch handling, so no click reaches
					// SpecialKeyClickListener for this key.
					return true;
				} else if (tag.equals("ALT")) {
					if (action == MotionEvent.ACTION_DOWN) {
						ControlView.sendKey(controlView, "ALT-D");
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						ControlView.sendKey(controlView, "ALT-U");
					}
					return true;
				} else if (tag.equals("SHIFT")) {
					if (action == MotionEvent.ACTION_DOWN) {
						ControlView.sendKey(controlView, "SHIFT-D");
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						ControlView.sendKey(controlView, "SHIFT-U");
					}
					return true;
				}
		    }
		} catch (Exception ex) {
			ControlView.log("e", "touchKey error: "+ex.toString());
		}
		return false;
	}
	
}
