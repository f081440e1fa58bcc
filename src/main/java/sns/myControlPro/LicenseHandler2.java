/*
 * Takes the result bundle sent by LicenseResolver and copies its "terminate" and "unavailable"
 * booleans into the static pending flags. When either flag is set and a license string is stored
 * in preferences, it starts an InfoThread that requests the site's auth.php with the scrambled
 * device id and that license, and the reply is delivered to the activity's messageHandler.
 */
package sns.myControlPro;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**************************************************************************************************
 * This class handles the responses sent by the LicenseResolver
 *
 **************************************************************************************************
 */
final class LicenseHandler2 extends Handler {
	
	private myControlPro activity;
	LicenseHandler2(myControlPro activity2) {activity = activity2;}
	
	@Override 
	public final void handleMessage(Message msg) {
		try {
			myControlPro.pendingFlagK = msg.getData().getBoolean("terminate");
			// getBoolean returns false for an absent key, so the error callback's bundle, which
			// carries no "unavailable" entry, leaves pendingFlagL false.
			myControlPro.pendingFlagL = msg.getData().getBoolean("unavailable");
			
			//check any internet licensing errors, and do an internal check if applicable
			String license = PreferenceManager.getDefaultSharedPreferences(activity).getString("license", "");
			myControlPro.log("i", "license: " + license);
			// Without a stored license no internal check is made, so the flags stay as the
			// resolver set them.
			if ((myControlPro.pendingFlagK || myControlPro.pendingFlagL) && license.length() > 0) {
				InfoThread infoThread = new InfoThread();
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(myControlPro.webSite(PreferenceManager.getDefaultSharedPreferences(activity)) + "/php/auth.php?"
						+ "device=" + NetUtil.scramble(myControlPro.deviceGuid) 
						+ "&license=" + license
						+ "&app=myControl"); 
				infoThread.configure(activity.messageHandler, urls); //message business is handled by messageHandler
				infoThread.start();
			}			
		} catch (Exception e){
			myControlPro.log("e", "handler_licenseResolver: " + e.toString());
		}
	}
}
