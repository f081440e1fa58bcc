/*
 * Receives a key authentication status string under "status"; if it contains "[authenticated]",
 * both static pending flags set from the license check are cleared, and any other status is only
 * logged.
 */
package sns.myControlPro;

import android.os.Handler;
import android.os.Message;

/**************************************************************************************************
 * This class handles the key authentication status response
 * 
 **************************************************************************************************
 */
final class KeyAuthHandler2 extends Handler {

	private myControlPro activity;
	KeyAuthHandler2(myControlPro activity2) {activity = activity2;}
	
	@Override 
	public final void handleMessage(Message msg) {
		try {
			String status = msg.getData().getString("status");
			if (status.indexOf("[authenticated]") >= 0) {
				myControlPro.log("i", "authentic key verified");
				// With both flags cleared, later checks of pendingFlagK or pendingFlagL, such as
				// the one in ScriptThread.run, no longer start a re-authentication.
				myControlPro.pendingFlagK = false;
				myControlPro.pendingFlagL = false;
			} else {
				myControlPro.log("i", "key was not authentic " + status);
			}
		} catch (Exception e) {
			myControlPro.log("e", "handler_keyAuthentication error: " + e.toString());
		}
	}
}
