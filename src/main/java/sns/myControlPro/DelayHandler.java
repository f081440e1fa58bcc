/*
 * Re-enables the activity's connect buttons and restores their normal labels whenever a message
 * arrives, undoing the "Connecting ..." state; the message contents are ignored.
 */
package sns.myControlPro;

import android.os.Handler;
import android.os.Message;

/**************************************************************************************************
 * This is the button enable delay handler
 *
 **************************************************************************************************
 */
final class DelayHandler extends Handler {
		
	private myControlPro activity;
	DelayHandler(myControlPro activity2) {activity = activity2;}
	
	@Override 
	public final void handleMessage(Message msg) {
		try {
			// Each button is null-checked on its own, so a missing button does not prevent the
			// other from being reset.
			if (activity.connectButton!= null) {
				activity.connectButton.setText("Connect");
				activity.connectButton.setEnabled(true);
			}
			if (activity.connectBluetoothButton!= null) {
				activity.connectBluetoothButton.setText("Connect via Bluetooth");
				activity.connectBluetoothButton.setEnabled(true);
			}
		} catch (Exception e){
			myControlPro.log("e", "handler_delay error: " + e.toString());
		}
	}
}
