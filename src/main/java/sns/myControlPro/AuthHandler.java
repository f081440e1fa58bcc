/*
 * Handles the reply of a location check passed in the message bundle under "response". When the
 * reply reports a previous or IP authentication, it sets the static ukipEnabled flag and stores it
 * as the "ukip" preference. It then parses optional bracketed attributes that size and replace the
 * activity's header. Any exception, including a missing response or a malformed number, is logged
 * and ignored.
 */
package sns.myControlPro;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

/**************************************************************************************************
 * This is the UK authentication handler
 *
 **************************************************************************************************
 */
final class AuthHandler extends Handler {
	
	private myControlPro activity;
	AuthHandler(myControlPro activity2) {activity = activity2;}
	
	@Override 
	public final void handleMessage(Message msg) {
		try {
			String response = msg.getData().getString("response");
			if (response.indexOf("prev auth") >= 0 || response.indexOf("IP authentic") >= 0) {
				myControlPro.log("i", "IP address is within the UK, updating header");
				myControlPro.ukipEnabled = true;
				SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				prefs.putBoolean("ukip", true);
				prefs.commit();
				String custLink = "";
				String custImage = "";
				String custImageType = "";
				if (response.indexOf("[width=\"") >= 0) {
					// The offset 8 is the length of [width=" so the substring starts at the value
					// itself; for example [width="320"] yields 320 after cutting at the next
					// quote, and the 9, 10 and 7 below match their own prefixes in the same way.
					String width = response.substring(response.indexOf("[width=\"") + 8);
					myControlPro.headerWidth = Integer.parseInt(width.substring(0, width.indexOf("\"")));
				}
				if (response.indexOf("[height=\"") >= 0) {
					String height = response.substring(response.indexOf("[height=\"") + 9);
					myControlPro.headerHeight = Integer.parseInt(height.substring(0, height.indexOf("\"")));
				}
				if (response.indexOf("[content=\"") >= 0) {
					myControlPro.log("i", "loading custom content");
					custImage = response.substring(response.indexOf("[content=\"") + 10);
					custImage = custImage.substring(0, custImage.indexOf("\""));
					custImageType = "bmp";
				}
				if (response.indexOf("[link=\"") >= 0) {
					custLink = response.substring(response.indexOf("[link=\"") + 7);
					custLink = custLink.substring(0, custLink.indexOf("\""));
				}
				// custImageType is only set together with custImage, so updateHeader runs only
				// when a content attribute was present; a reply with only width, height or link
				// sets those values without refreshing the header.
				if (custImageType.length() > 0 || custImage.length() > 0) { //only update if something defined
					myControlPro.updateHeader(activity, custImageType, custImage, custLink, "");
				}
			}
		} catch (Exception e){
			myControlPro.log("e", "handlerRequest error: " + e.toString());
		}
	}
}
