/*
 * Turns a click on the left swipe button into SWIPE-U or SWIPE-D, depending on whether the last
 * recorded touch fell in the button's upper half.
 */
package sns.myControlPro;

import android.view.View;

final class SwipeLeftClickListener implements View.OnClickListener {
	
	private ControlView controlView;
    
    SwipeLeftClickListener(ControlView v) {
        controlView = v;
    }
    
	@Override
	public final void onClick(View v) {
		try {
	        // Exactly half counts as down: with height 200, touchY 100 sends SWIPE-D.
	        if (controlView.touchY < controlView.swipeLeftButton.getMeasuredHeight() / 2.0) {
	        	ControlView.sendKey(controlView, "SWIPE-U");	
	        } else {
	        	ControlView.sendKey(controlView, "SWIPE-D");
	        }
		} catch (Exception ex) {
			ControlView.log("e", "swipe_left.onClick error: "+ex.toString());
		}
	}
}
