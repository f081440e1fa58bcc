/*
 * Asks the connected device for its script list whenever any message is delivered, by passing
 * REQ_SCRIPTS to ControlView.sendCommand. The message's contents are never read, and failures are
 * only logged.
 */
package sns.myControlPro;

import android.os.Handler;
import android.os.Message;

final class RequestScriptsHandler extends Handler {

	private ControlView controlView;

	/* --------------------------------------------------------------------------------------- */
	RequestScriptsHandler(ControlView controlView) {
		/* --------------------------------------------------------------------------------------- */
		this.controlView = controlView;
	}
	
	/* --------------------------------------------------------------------------------------- */
	@Override
	public final void handleMessage(Message msg) {
		
		/* --------------------------------------------------------------------------------------- */
		try {
			
			ControlView.log("i","sending: REQ_SCRIPTS (invalidLicense = " + myControlPro.pendingFlagK + ")");
			// Runs on this handler's Looper thread when the message is dispatched, so posting a
			// delayed message delays the request.
			controlView.sendCommand("REQ_SCRIPTS");
			
		} catch (Exception e) {
			ControlView.log("e","handler_requestScripts error: " + e.toString());
		}
	}
	
}
