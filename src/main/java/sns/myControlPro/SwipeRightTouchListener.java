/*
 * Stores each touch's y position in ControlView for the click listener, then passes the event to
 * the shared gesture detector. A consumed gesture returns true; otherwise false lets the click go
 * through.
 */
package sns.myControlPro;

import android.view.MotionEvent;
import android.view.View;

final class SwipeRightTouchListener implements View.OnTouchListener {
	
	private ControlView controlView;
    
    SwipeRightTouchListener(ControlView v) {
        controlView = v;
    }
    
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		try {
			controlView.touchY = event.getY();
		    if (controlView.gestureDetector.onTouchEvent(event)) {
		        return true;
		    }
		} catch (Exception ex) {
			ControlView.log("e", "swipe_right.onTouch error: "+ex.toString());
		}
		
        return false;
	}
	
}
